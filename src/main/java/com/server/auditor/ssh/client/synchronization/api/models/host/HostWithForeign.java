/*
 * Holds the host fields shared by the upload models, with the SSH config, telnet config and group
 * kept as Object. That lets a link hold either a Long or a bulk reference. The public constructor
 * takes Longs, and the protected one lets subclasses pass any reference value.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;

/**
 * The host fields that sync carries, with its config and group references. A reference is the
 * server id of the object, or "kind_set/local id" for an object the server does not have yet.
 */
public class HostWithForeign {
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
     * Object-typed links are serialized by Gson according to the runtime value, so a Long and a
     * reference produce different JSON.
     */
    @Expose
    @SerializedName("ssh_config")
    public Object mSshConfigId;
    @Expose
    @SerializedName("telnet_config")
    public Object mTelnetConfigId;
    @Expose
    @SerializedName("group")
    public Object mGroupId;
    @Expose
    @SerializedName("interaction_date")
    public String mInteractionDate;
    @Expose
    @SerializedName("backspace_type")
    public Boolean mBackspaceType;

    /**
     * Takes server ids as Longs for callers that already have them.
     */
    public HostWithForeign(String address, String title, String hostOs, String icon, Long sshConfigId,
                           Long telnetConfigId, Long groupId, String interactionDate,
                           Boolean backspaceType) {
        // The cast makes the public Long constructor inapplicable, so this resolves to the
        // protected Object one. Without it, this call would bind to itself, and Java rejects a
        // recursive constructor call.
        this(address, title, hostOs, icon, (Object) sshConfigId, telnetConfigId, groupId,
                interactionDate, backspaceType);
    }

    /**
     * Protected so subclasses such as HostBulk can pass reference values of any type.
     */
    protected HostWithForeign(String address, String title, String hostOs, String icon,
                              Object sshConfigId, Object telnetConfigId, Object groupId,
                              String interactionDate, Boolean backspaceType) {
        mAddress = address;
        mTitle = title;
        mHostOs = hostOs;
        mIcon = icon;
        mSshConfigId = sshConfigId;
        mTelnetConfigId = telnetConfigId;
        mGroupId = groupId;
        mInteractionDate = interactionDate;
        mBackspaceType = backspaceType;
    }
}
