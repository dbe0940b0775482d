/*
 * Copies the type, addresses and ports of a synced rule from its database model, with the server
 * id passed separately. The two address fields are tagged @Encrypted.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

/**
 * A synced rule's addresses as they go up when the password changes.
 */
public class RuleChangePasswordModel {
    @Expose
    @SerializedName("type")
    public String mType;
    @Encrypted
    @Expose
    @SerializedName("bound_address")
    public String mBoundAddress;
    @Expose
    @SerializedName("local_port")
    public int mLocalPort;
    @Encrypted
    @Expose
    @SerializedName("hostname")
    public String mHost;
    @Expose
    @SerializedName("remote_port")
    public int mRemotePort;
    /**
     * Taken from the constructor argument, not from the model.
     */
    @Expose
    @SerializedName("id")
    public long mId;

    /**
     * The host link is not copied, so a password-change upload leaves it out.
     */
    public RuleChangePasswordModel(RuleDBModel dbModel, long id) {
        mType = dbModel.getType();
        mBoundAddress = dbModel.getBoundAddress();
        mLocalPort = dbModel.getLocalPort();
        mHost = dbModel.getHost();
        mRemotePort = dbModel.getRemotePort();
        mId = id;
    }
}
