/*
 * Takes the hostname and public key of a synced known host from its database model, tagged
 * @Encrypted, together with the server id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

/**
 * A synced known host key as it goes up when the password changes.
 */
public class KnownHostChangePasswordModel {
    @Encrypted
    @Expose
    @SerializedName("hostname")
    public String mHostname;
    @Encrypted
    @Expose
    @SerializedName("public_key")
    public String mPublicKey;
    @Expose
    @SerializedName("id")
    public long mId;

    /**
     * The id comes in as an int and is widened to the long field.
     */
    public KnownHostChangePasswordModel(KnownHostsDBModel dbModel, int id) {
        mHostname = dbModel.getHostname();
        mPublicKey = dbModel.getPublicKey();
        mId = id;
    }
}
