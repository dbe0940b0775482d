package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;

/**
 * A row of the chain_hosts table: the hosts an ssh config connects through, as a list of host
 * ids joined by IdListConverter.
 */
public class ChainHostsDBModel extends SyncDBModel {
    private long mSshConfigId;
    private String mChainigHosts;

    /**
     * A new chain is one to send (status 1); a merge from the server sets its own status.
     */
    public ChainHostsDBModel(long sshConfigId, String chainigHosts) {
        mSshConfigId = sshConfigId;
        mChainigHosts = chainigHosts;
        mStatus = 1;
    }

    public ChainHostsDBModel(Cursor cursor) {
        super(cursor);
        Long sshConfigId = getLong(cursor, Column.SSH_CONFIG_ID);
        // A NULL ssh_config_id reads as 0, so the field can stay a primitive long.
        mSshConfigId = sshConfigId == null ? 0 : sshConfigId;
        mChainigHosts = getString(cursor, Column.CHAINING_HOSTS);
    }

    @Override
    public ContentValues toContentValues() {
        // The inherited values come first, and only the chain's own two columns are added here.
        ContentValues values = createContentValues();
        values.put(Column.SSH_CONFIG_ID, mSshConfigId);
        // Stored as the joined text, with no splitting or checking here.
        values.put(Column.CHAINING_HOSTS, mChainigHosts);
        return values;
    }

    public long getSshConfigId() {
        return mSshConfigId;
    }

    public String getChainigHosts() {
        return mChainigHosts;
    }

    public void setChainigHosts(String chainigHosts) {
        mChainigHosts = chainigHosts;
    }
}
