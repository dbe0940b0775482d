/*
 * A read-only view that Gson fills from the server's profile JSON; it has no setters.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The account state that the server reports: subscription (pro mode), email check and two-factor.
 */
public class UserProfile {
    @Expose
    @SerializedName("user_id")
    private Integer mUserId;
    /**
     * The primitive booleans read as false when a key is missing, whereas mUserId is an Integer
     * and stays null in that case, so callers of getUserId must allow for null.
     */
    @Expose
    @SerializedName("pro_mode")
    private boolean mProMode;
    @Expose
    @SerializedName("email_confirmed")
    private boolean mEmailVerified;
    @Expose
    @SerializedName("two_factor_auth")
    private boolean mTwoFactorAuth;

    public Integer getUserId() {
        return mUserId;
    }

    public boolean isProMode() {
        return mProMode;
    }

    public boolean isEmailVerified() {
        return mEmailVerified;
    }

    public boolean isTwoFactorAuth() {
        return mTwoFactorAuth;
    }
}
