/*
 * Maps one link between a tag and a host, held as the two local row ids, between a cursor row and
 * ContentValues on top of the sync columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;

/**
 * A row of the tag_host table: one tag on one host.
 */
public class TagHostDBModel extends SyncDBModel {
    private long mTagId;
    private long mHostId;

    public TagHostDBModel(long tagId, long hostId) {
        mTagId = tagId;
        mHostId = hostId;
    }

    public TagHostDBModel(Cursor cursor) {
        super(cursor);
        Long tagId = getLong(cursor, Column.TAG_ID);
        // A NULL or missing id reads as 0 so the fields stay primitive, and the link is then
        // written back with 0 rather than NULL.
        mTagId = tagId == null ? 0 : tagId;
        Long hostId = getLong(cursor, Column.HOST_ID);
        mHostId = hostId == null ? 0 : hostId;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = createContentValues();
        values.put(Column.TAG_ID, mTagId);
        values.put(Column.HOST_ID, mHostId);
        return values;
    }

    public long getTagId() {
        return mTagId;
    }

    public long getHostId() {
        return mHostId;
    }
}
