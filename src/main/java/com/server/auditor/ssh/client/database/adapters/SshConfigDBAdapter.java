/*
 * Maps the ssh_config table, named by Table.SSH.CONFIG, to SshRemoteConfigDBModel rows. All reads
 * and writes come from DbAdapterAbstract, which builds the content URI from that name.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.Table;

/**
 * Adapter for the ssh_config table.
 */
public class SshConfigDBAdapter extends DbAdapterAbstract<SshRemoteConfigDBModel> {

    public SshConfigDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return Table.SSH.CONFIG;
    }

    @Override
    public SshRemoteConfigDBModel createItemFromCursor(Cursor cursor) {
        return new SshRemoteConfigDBModel(cursor);
    }
}
