/*
 * Gson fills these fields from an identity in a server response, and FullDataItem supplies the
 * shared fields. The label, username and password are tagged @Encrypted.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataItem;

/**
 * An identity from the server; its key is a server id.
 */
public class IdentityFullData extends FullDataItem {
    @Encrypted
    @Expose
    @SerializedName("label")
    public String mTitle;
    @Encrypted
    @Expose
    @SerializedName("username")
    public String mUsername;
    @Encrypted
    @Expose
    @SerializedName("password")
    public String mPassword;
    /**
     * Boxed server id of the SSH key; null when the identity has no key.
     */
    @Expose
    @SerializedName("ssh_key")
    public Long mSshKeyId;
    /**
     * Primitive, so a missing key parses as false.
     */
    @Expose
    @SerializedName("is_visible")
    public boolean mIsVisible;
}
