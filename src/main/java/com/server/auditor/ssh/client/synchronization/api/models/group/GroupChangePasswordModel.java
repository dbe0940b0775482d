package com.server.auditor.ssh.client.synchronization.api.models.group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;

/**
 * A synced group's title as it goes up when the password changes.
 */
public class GroupChangePasswordModel {
    @Encrypted
    @Expose
    @SerializedName("label")
    public String mTitle;
    /**
     * A primitive server id with no local_id, so only groups already on the server fit.
     */
    @Expose
    @SerializedName("id")
    public long mId;

    public GroupChangePasswordModel(String title, long id) {
        mTitle = title;
        mId = id;
    }
}
