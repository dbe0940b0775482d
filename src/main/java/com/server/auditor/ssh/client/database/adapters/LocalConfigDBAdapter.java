/*
 * Maps the local_config table, named by Table.LOCAL.CONFIG, to LocalConfigDBModel rows. All reads
 * and writes come from DbAdapterAbstract, which builds the content URI from that name.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.database.Table;

/**
 * Adapter for the local_config table.
 */
public class LocalConfigDBAdapter extends DbAdapterAbstract<LocalConfigDBModel> {

    public LocalConfigDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return Table.LOCAL.CONFIG;
    }

    @Override
    public LocalConfigDBModel createItemFromCursor(Cursor cursor) {
        return new LocalConfigDBModel(cursor);
    }
}
