/*
 * Builds one bulk-upload item from a local proxy row. The identity link becomes a reference
 * through the identity adapter on AppComponent, and one id key is set. setIdentityId lets a caller
 * replace that reference after construction. BULK_CREATOR is the factory BulkApiAdapter calls for
 * each ProxyDBModel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

/**
 * A proxy to upload, with its identity as a reference.
 */
public class ProxyBulk {

    /**
     * Holds no state; each call returns a new item.
     */
    public static final BulkApiAdapter.BulkItemCreator<ProxyBulk, ProxyDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<ProxyBulk, ProxyDBModel>() {
                @Override
                public ProxyBulk createItem(ProxyDBModel dbModel) {
                    return new ProxyBulk(dbModel);
                }
            };

    @Expose
    @SerializedName("id")
    public Long mId;
    @Expose
    @SerializedName("local_id")
    public Long mLocalId;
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
    /**
     * Object, so it can hold either a reference or whatever setIdentityId is given.
     */
    @Expose
    @SerializedName("identity")
    public Object mIdentityId;

    public ProxyBulk(ProxyDBModel dbModel) {
        mType = dbModel.getType();
        mHost = dbModel.getHost();
        mPort = dbModel.getPort();
        // Resolved against the identity adapter with "sshidentity_set".
        mIdentityId = BulkApiAdapter.reference(AppComponent.getInstance().getIdentityDBAdapter(), "sshidentity_set", dbModel.getIdentityId());
        // A server id above 0 sends id; 0 or below sends the row id as local_id.
        if (dbModel.getIdOnServer() > 0) {
            mId = dbModel.getIdOnServer();
        } else {
            mLocalId = dbModel.getIdInDatabase();
        }
    }

    /**
     * Overwrites the reference the constructor built; Gson writes whatever runtime value it holds.
     */
    public void setIdentityId(Object identityId) {
        mIdentityId = identityId;
    }
}
