package com.google.android.gms.auth.api.credentials;

/**
 * Stand-in for Smart Lock's credential request (Play services, not served); the stand-in offers no
 * saved credential whatever is asked.
 */
public class CredentialRequest {

    public static class Builder {

        public Builder setPasswordLoginSupported(boolean supported) {
            // The flag is ignored here, unlike the real builder.
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest();
        }
    }
}
