/*
 * Supplies BulkMergeBase with the tag-link table, the "taghost_set" deletion key and a row builder
 * that maps both the tag id and the host id to local ones.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;

/**
 * Takes the server's tag links in; a link whose tag or host is not here is left out.
 */
public class BulkMergeTagHosts extends BulkMergeBase<TagHostFullData, TagHostDBModel> {

    @Override
    protected DbAdapterAbstract<TagHostDBModel> getDbAdapter() {
        return AppComponent.getInstance().getTagHostDBAdapter();
    }

    @Override
    protected String getSetName() {
        return "taghost_set";
    }

    @Override
    protected TagHostDBModel createDbModel(TagHostFullData item) {
        AppComponent component = AppComponent.getInstance();
        Long tagId = BulkApiAdapter.localId(component.getTagDBAdapter(), item.mTagId);
        Long hostId = BulkApiAdapter.localId(component.getHostDBAdapter(), item.mHostId);
        // Both ids must resolve. If either lookup yields null, the builder returns null and merge
        // skips the item, leaving any local copy unchanged, so a link is never stored half-filled.
        return tagId == null || hostId == null ? null : new TagHostDBModel(tagId, hostId);
    }
}
