/*
 * Builds one bulk-upload item from a local identity row. The constructor copies the title,
 * username, password and visibility. It turns the SSH key link into a reference through the key
 * adapter on AppComponent, then sets one of the two id fields. BULK_CREATOR is the factory
 * BulkApiAdapter uses for each IdentityDBModel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

/**
 * An identity to upload, with its key as a reference.
 */
public class IdentityBulk {

    /**
     * Holds no state; each call builds a new item from the given row.
     */
    public static final BulkApiAdapter.BulkItemCreator<IdentityBulk, IdentityDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<IdentityBulk, IdentityDBModel>() {
                @Override
                public IdentityBulk createItem(IdentityDBModel dbModel) {
                    return new IdentityBulk(dbModel);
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
     * Object because it holds the value BulkApiAdapter.reference returns.
     */
    @Expose
    @SerializedName("ssh_key")
    public Object mSshKeyId;
    /**
     * Primitive, so is_visible is always written, including false.
     */
    @Expose
    @SerializedName("is_visible")
    public boolean mIsVisible;

    public IdentityBulk(IdentityDBModel dbModel) {
        mTitle = dbModel.getTitle();
        mUsername = dbModel.getUsername();
        mPassword = dbModel.getPassword();
        // Uses the key adapter with the set name "sshkeycrypt_set", which must match the kind the
        // key is uploaded under.
        mSshKeyId = BulkApiAdapter.reference(AppComponent.getInstance().getSshKeyDBAdapter(), "sshkeycrypt_set", dbModel.getSshKeyId());
        mIsVisible = dbModel.isVisible();
        // A server id above 0 goes out as id; 0 or below sends the row id as local_id instead.
        if (dbModel.getIdOnServer() > 0) {
            mId = dbModel.getIdOnServer();
        } else {
            mLocalId = dbModel.getIdInDatabase();
        }
    }
}
