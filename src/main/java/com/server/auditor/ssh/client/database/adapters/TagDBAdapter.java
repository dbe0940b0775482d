package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.TagDBModel;

import java.util.List;

/**
 * Adapter for the tags table.
 */
public class TagDBAdapter extends DbAdapterAbstract<TagDBModel> {

    public TagDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return Table.TAG;
    }

    @Override
    public TagDBModel createItemFromCursor(Cursor cursor) {
        return new TagDBModel(cursor);
    }

    /**
     * The tag that is not deleted and has this title, or null.
     */
    public TagDBModel getDBItemByLabel(String title) {
        // A null title is searched as the text "null".
        List<TagDBModel> tags = getItemList("title=? AND status!=?", new String[]{String.valueOf(title), "2"});
        // When several tags share the title, the first row the provider returns wins.
        return tags.isEmpty() ? null : tags.get(0);
    }

    /**
     * The tags deleted here whose deletion has not reached the server yet.
     */
    public List<TagDBModel> getItemListDeleteFailed() {
        // Unlike getDeletedRemoteId, this also returns rows that have no server id.
        return getItemList("status=?", new String[]{"2"});
    }
}
