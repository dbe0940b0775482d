/*
 * Builds one bulk-upload item from a local port forwarding rule. The host link is turned into a
 * reference through the host adapter on AppComponent. The type, addresses and ports are then
 * copied, and one id key is set. BULK_CREATOR is the factory BulkApiAdapter uses for each
 * RuleDBModel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

/**
 * A port forwarding rule to upload, with the host it runs over as a reference.
 */
public class RuleBulk {

    /**
     * Holds no state; each call builds a new item from the given row.
     */
    public static final BulkApiAdapter.BulkItemCreator<RuleBulk, RuleDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<RuleBulk, RuleDBModel>() {
                @Override
                public RuleBulk createItem(RuleDBModel dbModel) {
                    return new RuleBulk(dbModel);
                }
            };

    @Expose
    @SerializedName("id")
    public Long mId;
    @Expose
    @SerializedName("local_id")
    public Long mLocalId;
    /**
     * Object because it holds the result of BulkApiAdapter.reference.
     */
    @Expose
    @SerializedName("host")
    public Object mHostId;
    @Expose
    @SerializedName("type")
    public String mType;
    @Encrypted
    @Expose
    @SerializedName("bound_address")
    public String mBoundAddress;
    /**
     * Both ports are primitive ints, so they are always written, even as 0.
     */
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

    public RuleBulk(RuleDBModel dbModel) {
        // Resolved against the host adapter with "host_set".
        mHostId = BulkApiAdapter.reference(AppComponent.getInstance().getHostDBAdapter(), "host_set", dbModel.getHostId());
        mType = dbModel.getType();
        mBoundAddress = dbModel.getBoundAddress();
        mLocalPort = dbModel.getLocalPort();
        mHost = dbModel.getHost();
        mRemotePort = dbModel.getRemotePort();
        // A positive server id sends id; otherwise the row id goes out as local_id.
        if (dbModel.getIdOnServer() > 0) {
            mId = dbModel.getIdOnServer();
        } else {
            mLocalId = dbModel.getIdInDatabase();
        }
    }
}
