/*
 * Carries the fields of a host the server already holds, as they are resent when the password
 * changes. The address and label are tagged @Encrypted. Every link except the SSH config is left
 * out.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;

/**
 * A synced host with its fields as they go up when the password changes.
 */
public class HostChangePasswordModel {
    @Encrypted
    @Expose
    @SerializedName("address")
    public String mAddress;
    @Encrypted
    @Expose
    @SerializedName("label")
    public String mTitle;
    @Expose
    @SerializedName("os_name")
    public String mHostOs;
    @Expose
    @SerializedName("icon")
    public String mIcon;
    /**
     * Primitive, so it is always written, even as 0.
     */
    @Expose
    @SerializedName("id")
    public long mId;
    @Expose
    @SerializedName("interaction_date")
    public String mInteractionDate;
    /**
     * Boxed, so null stays distinct from false.
     */
    @Expose
    @SerializedName("backspace_type")
    public Boolean mBackspaceType;
    /**
     * A plain server id, not a bulk reference, since the host already exists on the server.
     */
    @Expose
    @SerializedName("ssh_config")
    public Long mSshConfigId;

    /**
     * Stores each argument as given. The address, title, hostOs and icon are all Strings, so
     * swapping them still compiles.
     */
    public HostChangePasswordModel(String address, String title, String hostOs, String icon, long id,
                                   String interactionDate, Boolean backspaceType, Long sshConfigId) {
        mAddress = address;
        mTitle = title;
        mHostOs = hostOs;
        mIcon = icon;
        mId = id;
        mInteractionDate = interactionDate;
        mBackspaceType = backspaceType;
        mSshConfigId = sshConfigId;
    }
}
