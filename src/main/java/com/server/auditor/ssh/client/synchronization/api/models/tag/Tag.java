/*
 * Turns a tag database model into its upload form. The title goes under the label key, and the
 * constructor fills either the server id or the local id, never both. BULK_CREATOR lets the bulk
 * code build these objects from models.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

/**
 * A tag to upload.
 */
public class Tag {

    public static final BulkApiAdapter.BulkItemCreator<Tag, TagDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<Tag, TagDBModel>() {
                @Override
                public Tag createItem(TagDBModel dbModel) {
                    return new Tag(dbModel);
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

    public Tag(TagDBModel dbModel) {
        mTitle = dbModel.getTitle();
        // A server id above zero is sent as id; otherwise, for example with server id 0 and
        // database id 3, the tag goes up with local_id 3 and a null id.
        if (dbModel.getIdOnServer() > 0) {
            mId = dbModel.getIdOnServer();
        } else {
            mLocalId = dbModel.getIdInDatabase();
        }
    }
}
