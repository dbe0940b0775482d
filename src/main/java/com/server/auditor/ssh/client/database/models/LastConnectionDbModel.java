/*
 * Builds a connection history row from one of three sources: a live connection, a history model
 * from the server API, or a stored cursor row, and writes it back through toContentValues. From a
 * connection it takes host, alias, host id and creation time, then reads port, user, mosh flag and
 * startup script from the properties that match the connection type. The API constructor leaves
 * host id and device id null, and setDeviceId can fill the device id afterwards. The cursor
 * constructor reads every column, both ids included.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryApiModel;

/**
 * A row of the connection history: where a connection went, over which type, and when.
 */
public class LastConnectionDbModel extends SyncDBModel {
    private String mHost;
    /**
     * Integer rather than int, so a connection that gives no port keeps null here and writes NULL.
     */
    private Integer mPort;
    private String mUserName;
    private String mTitle;
    private String mHistoryType;
    /**
     * Only the ssh branch sets this; every other type keeps false.
     */
    private boolean mUseMosh;
    private String mStartupCommand;
    private String mCreatedAt;
    private Long mHostId;
    private Long mDeviceId;

    /**
     * The entry for a connection just made, with the port and user of the config it used.
     */
    public LastConnectionDbModel(ActiveConnection connection) {
        mHost = connection.getHost();
        mTitle = connection.getAlias();
        mHostId = connection.getHostId();
        mCreatedAt = connection.getCreatedAt();
        // Stays null when the type is null or matches none of the three cases, and then port, user
        // and startup command all stay null.
        ConnectionProperties properties = null;
        if (connection.getType() != null) {
            // The enum constant's name is stored as text, so an ssh connection stores "ssh".
            mHistoryType = connection.getType().name();
            switch (connection.getType()) {
                case ssh:
                    SshProperties sshProperties = connection.getSafeSshProperties();
                    mUseMosh = sshProperties.isUseMosh();
                    properties = sshProperties;
                    break;
                case telnet:
                    properties = connection.getTelnetProperties();
                    break;
                case local:
                    properties = connection.getLocalProperties();
                    break;
            }
        }
        // Only properties that are ConnectionRemoteProperties carry a port and a user; any other
        // properties leave both fields null.
        if (properties instanceof ConnectionRemoteProperties) {
            mPort = ((ConnectionRemoteProperties) properties).getPort();
            mUserName = ((ConnectionRemoteProperties) properties).getUser();
        }
        // Both the properties and their snippet are checked for null, so a connection without a
        // startup snippet leaves the command null.
        if (properties != null && properties.getStartupSnippet() != null) {
            mStartupCommand = properties.getStartupSnippet().getScript();
        }
    }

    /**
     * Host id and device id are not set here, and the base constructor leaves the local id 0 and
     * the server id -1.
     */
    public LastConnectionDbModel(HistoryApiModel model) {
        mHost = model.getHost();
        mPort = model.getPort();
        mUserName = model.getUsername();
        mTitle = model.getTitle();
        mHistoryType = model.getHistoryType();
        mUseMosh = model.isUseMosh();
        mStartupCommand = model.getStartupCommand();
        mCreatedAt = model.getCreatedAt();
    }

    public LastConnectionDbModel(Cursor cursor) {
        super(cursor);
        mHost = getString(cursor, Column.HOST);
        // A NULL or missing port reads as null, not 0.
        mPort = getInt(cursor, Column.PORT);
        mUserName = getString(cursor, Column.USERNAME);
        mTitle = getString(cursor, Column.TITLE);
        mHistoryType = getString(cursor, Column.HISTORY_TYPE);
        // Only a stored 1 reads as true; NULL or a missing column gives false.
        mUseMosh = Boolean.TRUE.equals(getBoolean(cursor, Column.IS_USE_MOSH));
        mStartupCommand = getString(cursor, Column.COMMAND);
        mCreatedAt = getString(cursor, Column.CREATED_AT);
        mHostId = getLong(cursor, Column.HOST_ID);
        mDeviceId = getLong(cursor, Column.DEVICE_ID);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = createContentValues();
        values.put(Column.HOST, mHost);
        values.put(Column.PORT, mPort);
        values.put(Column.USERNAME, mUserName);
        values.put(Column.TITLE, mTitle);
        values.put(Column.HISTORY_TYPE, mHistoryType);
        // The boolean is stored as an SQLite integer, 1 or 0, which getBoolean reads back.
        values.put(Column.IS_USE_MOSH, mUseMosh);
        values.put(Column.COMMAND, mStartupCommand);
        values.put(Column.CREATED_AT, mCreatedAt);
        values.put(Column.HOST_ID, mHostId);
        values.put(Column.DEVICE_ID, mDeviceId);
        return values;
    }

    /**
     * Returns the same local row id as getIdInDatabase.
     */
    public long getId() {
        return mIdInDatabase;
    }

    public String getHost() {
        return mHost;
    }

    public Integer getPort() {
        return mPort;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getHistoryType() {
        return mHistoryType;
    }

    public boolean isUseMosh() {
        return mUseMosh;
    }

    public String getStartupCommand() {
        return mStartupCommand;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public Long getHostId() {
        return mHostId;
    }

    /**
     * Takes a primitive, so this setter cannot clear the device id back to null.
     */
    public void setDeviceId(long deviceId) {
        mDeviceId = deviceId;
    }
}
