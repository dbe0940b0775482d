package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Error body of a refused username change: the two-factor fields of a login error plus the
 * messages about the name itself.
 */
public class ChangeUserNameErrorModel extends UserLoginErrorModel {
    @Expose
    @SerializedName("username")
    private List<String> mUsernameErrors;

    /**
     * The first username message comes first. If there is none, this falls back to the two-factor
     * message, then to the detail, which may be null.
     */
    public String getUsernameErrorMessage() {
        return mUsernameErrors != null && !mUsernameErrors.isEmpty() ? mUsernameErrors.get(0) : getAuthyError();
    }
}
