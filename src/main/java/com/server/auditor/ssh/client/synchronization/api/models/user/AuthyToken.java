package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A two-factor code typed by the user.
 */
public class AuthyToken {
    @Expose
    @SerializedName("authy_token")
    private String mToken;

    /**
     * The code goes up as typed, with no trimming or checks.
     */
    public AuthyToken(String token) {
        mToken = token;
    }
}
