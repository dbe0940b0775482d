package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Smart Lock for Passwords (Play services, not served): no credential is saved and
 * none is offered.
 */
public class CredentialsApi {

    public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
        // Never saves, unlike Smart Lock.
        return new PendingResult<>(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Credentials are not saved"));
    }

    public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        Status status = new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No saved credential");
        return new PendingResult<>(new CredentialRequestResult(status, null));
    }
}
