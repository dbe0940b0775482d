/*
 * Builds the upload form of an SSH key from its database model. The constructor copies the label,
 * passphrase, private key and public key, and chooses between the server id and the local id.
 * BULK_CREATOR hands that constructor to the bulk code.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

/**
 * An SSH key to upload; all of its text is encrypted.
 */
public class SshKeyBulk {

    public static final BulkApiAdapter.BulkItemCreator<SshKeyBulk, SshKeyDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<SshKeyBulk, SshKeyDBModel>() {
                @Override
                public SshKeyBulk createItem(SshKeyDBModel dbModel) {
                    return new SshKeyBulk(dbModel);
                }
            };

    @Expose
    @SerializedName("id")
    public Long mId;
    @Expose
    @SerializedName("local_id")
    public Long mLocalId;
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

    /**
     * The strings are copied as the model returns them, with no check for null or empty text.
     */
    public SshKeyBulk(SshKeyDBModel dbModel) {
        mLabel = dbModel.getLabel();
        mPassphrase = dbModel.getPassphrase();
        mPrivateKey = dbModel.getPrivateKey();
        mPublicKey = dbModel.getPublicKey();
        // Only one id key is filled: server id 9 gives id 9 and no local_id, while server id 0
        // with database id 4 gives local_id 4 and no id.
        if (dbModel.getIdOnServer() > 0) {
            mId = dbModel.getIdOnServer();
        } else {
            mLocalId = dbModel.getIdInDatabase();
        }
    }
}
