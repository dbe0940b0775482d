/*
 * Builds one bulk-upload item from a local known-host row. It copies the hostname and public key,
 * both tagged @Encrypted, and then sets one id key. No references are involved. BULK_CREATOR is
 * the factory BulkApiAdapter calls once for each row.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

/**
 * A known host key to upload.
 */
public class KnownHostBulk {

    /**
     * Holds no state; each call returns a new item.
     */
    public static final BulkApiAdapter.BulkItemCreator<KnownHostBulk, KnownHostsDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<KnownHostBulk, KnownHostsDBModel>() {
                @Override
                public KnownHostBulk createItem(KnownHostsDBModel dbModel) {
                    return new KnownHostBulk(dbModel);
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
    @SerializedName("hostname")
    public String mHostname;
    @Encrypted
    @Expose
    @SerializedName("public_key")
    public String mPublicKey;

    /**
     * Unlike the other bulk items, this constructor reads no adapters from AppComponent.
     */
    public KnownHostBulk(KnownHostsDBModel dbModel) {
        mHostname = dbModel.getHostname();
        mPublicKey = dbModel.getPublicKey();
        // A server id of 7 sends id 7; a server id of 0 or below sends the database row id as
        // local_id.
        if (dbModel.getIdOnServer() > 0) {
            mId = dbModel.getIdOnServer();
        } else {
            mLocalId = dbModel.getIdInDatabase();
        }
    }
}
