/*
 * Copies the type, host and port of a synced proxy from its database model, with the server id
 * passed separately. The host is tagged @Encrypted.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;

/**
 * A synced proxy as it goes up when the password changes.
 */
public class ProxyChangePasswordModel {
    @Expose
    @SerializedName("type")
    public String mType;
    @Encrypted
    @Expose
    @SerializedName("hostname")
    public String mHost;
    @Expose
    @SerializedName("port")
    public int mPort;
    @Expose
    @SerializedName("id")
    public long mId;

    /**
     * The identity link is not copied, so a password-change upload leaves it out.
     */
    public ProxyChangePasswordModel(ProxyDBModel dbModel, long id) {
        mType = dbModel.getType();
        mHost = dbModel.getHost();
        mPort = dbModel.getPort();
        mId = id;
    }
}
