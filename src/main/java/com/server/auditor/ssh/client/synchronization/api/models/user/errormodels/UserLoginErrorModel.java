package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Error body of a refused login. With code 487 the server either asks for a two-factor code
 * ("authy_token_required") or rejects the one given ("authy_token" messages).
 */
public class UserLoginErrorModel {
    @Expose
    @SerializedName("detail")
    private String mDetail;
    @Expose
    @SerializedName("authy_token_required")
    private boolean mAuthyTokenRequired;
    @Expose
    @SerializedName("authy_token")
    private List<String> mAuthyTokenErrors;
    @Expose
    @SerializedName("blocked")
    private boolean mBlocked;

    /**
     * False when the reply leaves the field out.
     */
    public boolean isAuthiCodeRequired() {
        return mAuthyTokenRequired;
    }

    public boolean isAuthyCode() {
        return mAuthyTokenErrors != null && !mAuthyTokenErrors.isEmpty();
    }

    /**
     * The first authy_token message if there is one, otherwise the detail, which may also be null.
     */
    public String getAuthyError() {
        return isAuthyCode() ? mAuthyTokenErrors.get(0) : mDetail;
    }

    /**
     * False when the reply leaves the field out.
     */
    public boolean isAuthBlocked() {
        return mBlocked;
    }
}
