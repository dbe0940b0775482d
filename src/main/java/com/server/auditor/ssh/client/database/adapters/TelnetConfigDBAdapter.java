/*
 * Maps the telnet_config table, named by Table.TELNET.CONFIG, to TelnetRemoteConfigDBModel rows.
 * All reads and writes come from DbAdapterAbstract, which builds the content URI from that name.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.Table;

/**
 * Adapter for the telnet_config table.
 */
public class TelnetConfigDBAdapter extends DbAdapterAbstract<TelnetRemoteConfigDBModel> {

    public TelnetConfigDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return Table.TELNET.CONFIG;
    }

    @Override
    public TelnetRemoteConfigDBModel createItemFromCursor(Cursor cursor) {
        return new TelnetRemoteConfigDBModel(cursor);
    }
}
