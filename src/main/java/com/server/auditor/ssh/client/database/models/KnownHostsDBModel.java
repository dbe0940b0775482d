/*
 * Maps one known-hosts entry between a cursor row and ContentValues on top of the sync columns. It
 * gives the entry value equality on hostname and public key only, so duplicates can be found in
 * hash-based collections; ids and sync status play no part in equality.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;

/**
 * A row of the known_hosts table: host names and the key type with the key, as in a known_hosts
 * file line. Two entries are equal when both parts are.
 */
public class KnownHostsDBModel extends SyncDBModel {
    private String mHostname;
    private String mPublicKey;

    public KnownHostsDBModel(String hostname, String publicKey) {
        mHostname = hostname;
        mPublicKey = publicKey;
    }

    public KnownHostsDBModel(Cursor cursor) {
        super(cursor);
        mHostname = getString(cursor, Column.HOSTNAMES);
        mPublicKey = getString(cursor, Column.KEY_PUBLIC);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = createContentValues();
        values.put(Column.HOSTNAMES, mHostname);
        values.put(Column.KEY_PUBLIC, mPublicKey);
        return values;
    }

    public String getHostname() {
        return mHostname;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KnownHostsDBModel)) {
            return false;
        }
        KnownHostsDBModel other = (KnownHostsDBModel) o;
        // String.valueOf turns null into the text "null", so two entries with null hostnames are
        // equal, and a null field also matches a stored literal "null".
        return String.valueOf(mHostname).equals(String.valueOf(other.mHostname))
                && String.valueOf(mPublicKey).equals(String.valueOf(other.mPublicKey));
    }

    @Override
    public int hashCode() {
        // Hashes the same String.valueOf forms that equals compares, so equal entries always get
        // equal hashes; for example hostname "a" and key "b" give 97 * 31 + 98 = 3105.
        return String.valueOf(mHostname).hashCode() * 31 + String.valueOf(mPublicKey).hashCode();
    }
}
