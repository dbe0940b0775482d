/*
 * Packs an already synced SSH key for the password change. The four text fields come from the
 * database model and the id comes from the caller, so the model's own server id is not read here.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * A synced SSH key as it goes up when the password changes.
 */
public class SshKeyChangePasswordModel {
    @Encrypted
    @Expose
    @SerializedName("label")
    public String mLabel;
    @Encrypted
    @Expose
    @SerializedName("passphrase")
    public String mPassphrase;
    @Encrypted
    @Expose
    @SerializedName("private_key")
    public String mPrivateKey;
    @Encrypted
    @Expose
    @SerializedName("public_key")
    public String mPublicKey;
    @Expose
    @SerializedName("id")
    public long mId;

    /**
     * The caller must pass the key's server id; it is copied unchecked, and unlike the bulk form
     * there is no fallback to a local id.
     */
    public SshKeyChangePasswordModel(SshKeyDBModel dbModel, long id) {
        mLabel = dbModel.getLabel();
        mPassphrase = dbModel.getPassphrase();
        mPrivateKey = dbModel.getPrivateKey();
        mPublicKey = dbModel.getPublicKey();
        mId = id;
    }
}
