/*
 * Builds the upload form of a tag-to-host link. The constructor replaces the local tag and host
 * ids with references made by BulkApiAdapter.reference from the tag and host DB adapters. It then
 * fills either the server id or the local id of the link itself. BULK_CREATOR passes each database
 * model to that constructor.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

/**
 * A tag's link to a host, to upload.
 */
public class TagHostBulk {

    public static final BulkApiAdapter.BulkItemCreator<TagHostBulk, TagHostDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<TagHostBulk, TagHostDBModel>() {
                @Override
                public TagHostBulk createItem(TagHostDBModel dbModel) {
                    return new TagHostBulk(dbModel);
                }
            };

    @Expose
    @SerializedName("id")
    public Long mId;
    @Expose
    @SerializedName("local_id")
    public Long mLocalId;
    /**
     * Typed Object rather than Long because it holds whatever reference returns; the host field
     * below works the same way.
     */
    @Expose
    @SerializedName("tag")
    public Object mTagId;
    @Expose
    @SerializedName("host")
    public Object mHostId;

    public TagHostBulk(TagHostDBModel dbModel) {
        AppComponent component = AppComponent.getInstance();
        mTagId = BulkApiAdapter.reference(component.getTagDBAdapter(), "tag_set", dbModel.getTagId());
        mHostId = BulkApiAdapter.reference(component.getHostDBAdapter(), "host_set", dbModel.getHostId());
        // A link with server id 0 and database id 5 goes up as local_id 5 with a null id; a
        // positive server id fills id instead.
        if (dbModel.getIdOnServer() > 0) {
            mId = dbModel.getIdOnServer();
        } else {
            mLocalId = dbModel.getIdInDatabase();
        }
    }
}
