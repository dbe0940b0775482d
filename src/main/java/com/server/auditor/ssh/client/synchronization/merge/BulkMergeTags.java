/*
 * Supplies BulkMergeBase with the tag table, the "tag_set" deletion key and a row builder from the
 * title alone. Links between tags and hosts live in their own table, and BulkMergeTagHosts
 * resolves them against this one.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;

/**
 * Takes the server's tags in.
 */
public class BulkMergeTags extends BulkMergeBase<TagFullData, TagDBModel> {

    @Override
    protected DbAdapterAbstract<TagDBModel> getDbAdapter() {
        return AppComponent.getInstance().getTagDBAdapter();
    }

    @Override
    protected String getSetName() {
        return "tag_set";
    }

    @Override
    protected TagDBModel createDbModel(TagFullData item) {
        return new TagDBModel(item.mTitle);
    }
}
