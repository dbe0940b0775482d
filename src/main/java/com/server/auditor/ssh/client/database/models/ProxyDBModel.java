/*
 * Maps a proxy row, made of type, host, port and the id of the identity that holds its
 * credentials, between a cursor and ContentValues on top of SyncDBModel's sync columns. The
 * constructor does not set the identity id; it comes from the row or is given later through
 * setIdentityId.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;

/**
 * A row of the proxy table; its credentials are the identity it points at.
 */
public class ProxyDBModel extends SyncDBModel {
    private String mType;
    private String mHost;
    /**
     * Primitive int, so a missing port is held as 0.
     */
    private int mPort;
    private Long mIdentityId;

    public ProxyDBModel(String type, String host, int port) {
        mType = type;
        mHost = host;
        mPort = port;
    }

    public ProxyDBModel(Cursor cursor) {
        super(cursor);
        mType = getString(cursor, Column.PROXY_TYPE);
        mHost = getString(cursor, Column.PROXY_HOST);
        Integer port = getInt(cursor, Column.PROXY_PORT);
        // A NULL or missing port column becomes 0 so the field can stay a primitive int.
        mPort = port == null ? 0 : port;
        mIdentityId = getLong(cursor, Column.IDENTITY_ID);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = createContentValues();
        values.put(Column.PROXY_TYPE, mType);
        values.put(Column.PROXY_HOST, mHost);
        values.put(Column.PROXY_PORT, mPort);
        // A null identity id is written as NULL, so a proxy with no identity leaves the column
        // empty.
        values.put(Column.IDENTITY_ID, mIdentityId);
        return values;
    }

    public String getType() {
        return mType;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public Long getIdentityId() {
        return mIdentityId;
    }

    public void setIdentityId(Long identityId) {
        mIdentityId = identityId;
    }
}
