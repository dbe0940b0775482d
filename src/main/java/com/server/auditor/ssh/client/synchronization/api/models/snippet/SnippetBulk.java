/*
 * Builds one bulk-upload item from a local snippet row. It copies the title and script, both
 * tagged @Encrypted, and sets one id key. No references are involved. BULK_CREATOR is the factory
 * BulkApiAdapter uses for each SnippetDBModel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

/**
 * A snippet to upload.
 */
public class SnippetBulk {

    /**
     * Holds no state; each call builds a new item.
     */
    public static final BulkApiAdapter.BulkItemCreator<SnippetBulk, SnippetDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<SnippetBulk, SnippetDBModel>() {
                @Override
                public SnippetBulk createItem(SnippetDBModel dbModel) {
                    return new SnippetBulk(dbModel);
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
    /**
     * The field is named mExpression but is sent under the key script.
     */
    @Encrypted
    @Expose
    @SerializedName("script")
    public String mExpression;

    public SnippetBulk(SnippetDBModel dbModel) {
        mTitle = dbModel.getTitle();
        mExpression = dbModel.getExpression();
        // A server id above 0 sends id; otherwise the row id is sent as local_id and id stays
        // null.
        if (dbModel.getIdOnServer() > 0) {
            mId = dbModel.getIdOnServer();
        } else {
            mLocalId = dbModel.getIdInDatabase();
        }
    }
}
