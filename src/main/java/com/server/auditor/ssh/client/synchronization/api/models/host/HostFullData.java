/*
 * Gson fills these fields from a host in a server response, and FullDataItem supplies the shared
 * fields. Address and label are tagged @Encrypted. The config and group links arrive as plain
 * server ids.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataItem;

/**
 * A host from the server; its references are server ids.
 */
public class HostFullData extends FullDataItem {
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
     * The three links are boxed Longs, so a link missing from the response stays null.
     */
    @Expose
    @SerializedName("ssh_config")
    public Long mSshConfigId;
    @Expose
    @SerializedName("telnet_config")
    public Long mTelnetConfigId;
    @Expose
    @SerializedName("group")
    public Long mGroupId;
    @Expose
    @SerializedName("interaction_date")
    public String mInteractionDate;
    /**
     * Boxed, so an unset backspace type stays null rather than false.
     */
    @Expose
    @SerializedName("backspace_type")
    public Boolean mBackspaceType;
}
