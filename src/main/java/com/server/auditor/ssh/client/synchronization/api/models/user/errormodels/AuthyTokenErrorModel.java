/*
 * Gson fills the authy_token key of the error body into a string array; the getter returns that
 * same array, or null when the key is absent.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error body of a refused two-factor code.
 */
public class AuthyTokenErrorModel {
    @Expose
    @SerializedName("authy_token")
    private String[] mAuthyTokenErrorDetails;

    public String[] getAuthyTokenErrorDetails() {
        return mAuthyTokenErrorDetails;
    }
}
