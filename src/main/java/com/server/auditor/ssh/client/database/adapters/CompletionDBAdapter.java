/*
 * Maps the completion dictionary table to CompletionDBModel rows. Every query, insert, update and
 * delete comes from DbAdapterAbstract, which reaches the table through the content provider by the
 * name that getTable returns.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.CompletionDBModel;
import com.server.auditor.ssh.client.database.Table;

/**
 * Adapter for the completion dictionary of typed commands.
 */
public class CompletionDBAdapter extends DbAdapterAbstract<CompletionDBModel> {

    public CompletionDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return Table.COMPLETION_DICTIONARY;
    }

    @Override
    public CompletionDBModel createItemFromCursor(Cursor cursor) {
        // Each call reads the cursor's current row, so callers position the cursor before they
        // pass it in.
        return new CompletionDBModel(cursor);
    }
}
