/*
 * Holds a synced tag's title and its server id for re-upload during a password change.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * A synced tag as it goes up when the password changes.
 */
public class TagChangePasswordModel {
    @Encrypted
    @Expose
    @SerializedName("label")
    public String mTitle;
    @Expose
    @SerializedName("id")
    public long mId;

    /**
     * The id comes in as an int and is widened to the long field, so ids beyond the int range
     * cannot pass through this constructor.
     */
    public TagChangePasswordModel(TagDBModel dbModel, int id) {
        mTitle = dbModel.getTitle();
        mId = id;
    }
}
