/*
 * Maps a port-forwarding rule between a cursor row and ContentValues, and also serves the same
 * object as an IPFRule, so the forwarding code reads type, bound address, ports and target host
 * straight from what the database produced. The rule is tied to its host by the host's local row
 * id. The numeric fields are primitives, so NULL or missing columns are read as 0.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;

/**
 * A row of the port_forwarding table: a local, remote or dynamic rule opened over a host.
 */
public class RuleDBModel extends SyncDBModel implements IPFRule {
    /**
     * Local row id of the host this rule belongs to; 0 when the column was NULL or missing.
     */
    private long mHostId;
    private String mType;
    private String mBoundAddress;
    private int mLocalPort;
    private String mHost;
    private int mRemotePort;

    public RuleDBModel(long hostId, String type, String boundAddress, int localPort, String host,
                       int remotePort) {
        mHostId = hostId;
        mType = type;
        mBoundAddress = boundAddress;
        mLocalPort = localPort;
        mHost = host;
        mRemotePort = remotePort;
    }

    public RuleDBModel(Cursor cursor) {
        super(cursor);
        Long hostId = getLong(cursor, Column.HOST_ID);
        // A NULL or missing host id becomes 0, and toContentValues then writes 0 rather than NULL.
        mHostId = hostId == null ? 0 : hostId;
        mType = getString(cursor, Column.TYPE);
        mBoundAddress = getString(cursor, Column.BOUND_ADDRESS);
        Integer localPort = getInt(cursor, Column.LOCAL_PORT);
        // Both port columns use the same rule: NULL or missing reads as 0.
        mLocalPort = localPort == null ? 0 : localPort;
        mHost = getString(cursor, Column.FORWARDING_HOST);
        Integer remotePort = getInt(cursor, Column.REMOTE_PORT);
        mRemotePort = remotePort == null ? 0 : remotePort;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = createContentValues();
        // Primitive fields are always written as numbers, so a rule read with empty columns is
        // stored back with 0 in them.
        values.put(Column.HOST_ID, mHostId);
        values.put(Column.TYPE, mType);
        values.put(Column.BOUND_ADDRESS, mBoundAddress);
        values.put(Column.LOCAL_PORT, mLocalPort);
        values.put(Column.FORWARDING_HOST, mHost);
        values.put(Column.REMOTE_PORT, mRemotePort);
        return values;
    }

    /**
     * The IPFRule id is the local row id, not the server id, so a rule that was never saved or
     * read reports 0.
     */
    @Override
    public long getId() {
        return mIdInDatabase;
    }

    public long getHostId() {
        return mHostId;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public String getBoundAddress() {
        return mBoundAddress;
    }

    @Override
    public int getLocalPort() {
        return mLocalPort;
    }

    @Override
    public String getHost() {
        return mHost;
    }

    @Override
    public int getRemotePort() {
        return mRemotePort;
    }
}
