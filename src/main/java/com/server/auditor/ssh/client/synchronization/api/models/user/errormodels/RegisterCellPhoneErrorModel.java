package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Error body of a refused phone registration: messages about the number, or a general error.
 */
public class RegisterCellPhoneErrorModel {
    @Expose
    @SerializedName("cell_phone")
    private List<String> mCellPhoneErrors;
    @Expose
    @SerializedName("detail")
    private String mError;

    public boolean isCellPhoneError() {
        return mCellPhoneErrors != null && !mCellPhoneErrors.isEmpty();
    }

    /**
     * Only valid after isCellPhoneError() has returned true; otherwise the list may be null or
     * empty and get(0) throws.
     */
    public String getCellPhoneError() {
        return mCellPhoneErrors.get(0);
    }

    /**
     * The general message; null when the body has no detail.
     */
    public String getError() {
        return mError;
    }
}
