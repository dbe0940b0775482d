/*
 * Session model that keeps the typed command history next to the inherited connection fields and
 * parcels it after them. Equality and hash use only the id, replacing the uri-based comparison of
 * the base class.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An open (or opening) session; its id is the session id, and it remembers the commands typed in
 * it for the history.
 */
public class ActiveConnection extends BaseConnection {

    /**
     * Never null: the initializer supplies an empty list, and setHistoryCommands replaces null
     * with one.
     */
    private List<String> mHistoryCommands = new ArrayList<>();

    public ActiveConnection(String host) {
        mHost = host;
        // Only the host is set here, with no config or type, so getType reports none until one is
        // set.
        mCreatedAt = DateTimeUtils.formatTimestamp(new Date());
    }

    public ActiveConnection(Connection connection) {
        super(connection);
        mCreatedAt = DateTimeUtils.formatTimestamp(new Date());
    }

    protected ActiveConnection(Parcel in) {
        super(in);
        // Read after the base fields, matching the write order in writeToParcel; the field
        // initializer has already created the list it fills.
        in.readStringList(mHistoryCommands);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(mHistoryCommands);
    }

    public static final Parcelable.Creator<ActiveConnection> CREATOR = new Parcelable.Creator<ActiveConnection>() {
        @Override
        public ActiveConnection createFromParcel(Parcel source) {
            return new ActiveConnection(source);
        }

        @Override
        public ActiveConnection[] newArray(int size) {
            return new ActiveConnection[size];
        }
    };

    public void setId(int id) {
        mId = id;
    }

    public void setHistoryCommands(List<String> historyCommands) {
        mHistoryCommands = historyCommands == null ? new ArrayList<String>() : historyCommands;
    }

    /**
     * Sessions are told apart by their id, even when they lead to the same uri.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ActiveConnection && ((ActiveConnection) o).mId == mId;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, consistent with equals.
        return Long.valueOf(mId).hashCode();
    }
}
