/*
 * Gson fills these fields from a group in a server response, and FullDataItem supplies the fields
 * shared with the other kinds. The title is tagged @Encrypted.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataItem;

/**
 * A group from the server; its references are server ids.
 */
public class GroupFullData extends FullDataItem {
    @Encrypted
    @Expose
    @SerializedName("label")
    public String mTitle;
    /**
     * Boxed, so a response without a parent leaves this null rather than 0.
     */
    @Expose
    @SerializedName("parent_group")
    public Long mParentGroupId;
    @Expose
    @SerializedName("ssh_config")
    public Long mSshConfigId;
    @Expose
    @SerializedName("telnet_config")
    public Long mTelnetConfigId;
}
