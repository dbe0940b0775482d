package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Phone number to register for two-factor codes, e.g. "+15551234567".
 */
public class CellPhoneModel {
    @Expose
    @SerializedName("cell_phone")
    private String mCellPhone;

    /**
     * Sent as given; nothing here checks the format shown in the class comment.
     */
    public CellPhoneModel(String cellPhone) {
        mCellPhone = cellPhone;
    }
}
