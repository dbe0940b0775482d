/*
 * Maps the tag_host link table to TagHostDBModel rows. All reads and writes come from
 * DbAdapterAbstract, which builds the content URI from Table.TAG_HOST.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.database.Table;

/**
 * Adapter for the tag_host table, the links between tags and hosts.
 */
public class TagHostDBAdapter extends DbAdapterAbstract<TagHostDBModel> {

    public TagHostDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return Table.TAG_HOST;
    }

    @Override
    public TagHostDBModel createItemFromCursor(Cursor cursor) {
        return new TagHostDBModel(cursor);
    }
}
