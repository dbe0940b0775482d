package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;

import com.server.auditor.ssh.client.database.Table;

/**
 * The history read from the server, kept apart from the connections made here.
 */
public class LastConnectionCacheDBAdapter extends LastConnectionDBAdapter {

    public LastConnectionCacheDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    protected String getTable() {
        // Only the table changes. Every query inherited from LastConnectionDBAdapter reads and
        // writes this cache instead.
        return Table.LAST_CONNECTION_CACHE;
    }
}
