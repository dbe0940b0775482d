/*
 * Base for rows that take part in sync. It holds the local id, server id, status and update time,
 * fills them from a cursor in the protected constructor, and starts each subclass's ContentValues
 * with the sync columns in createContentValues. Its static getters read a column by name and give
 * null when the column is missing or NULL; the subclasses, and models outside this hierarchy, use
 * them to map their own columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.models.ContentValuesSource;
import com.server.auditor.ssh.client.models.SyncItem;

/**
 * A row that is synced: its local id, its server id (-1 until the server has it), its sync
 * status (0 synced, 1 to send, 2 deleted) and the server's update time.
 */
public abstract class SyncDBModel implements ContentValuesSource, SyncItem {
    /**
     * Stays 0 until a row id is read from a cursor or set.
     */
    protected long mIdInDatabase;
    protected long mIdOnServer = -1;
    protected int mStatus;
    protected String mUpdatedAtTime;

    protected SyncDBModel() {
    }

    protected SyncDBModel(Cursor cursor) {
        Long id = getLong(cursor, Column.ID);
        // A missing or NULL id reads as 0, server id as -1 and status as 0, the same values as the
        // field defaults, so a cursor without sync columns yields the same state as a new model.
        mIdInDatabase = id == null ? 0 : id;
        Long idOnServer = getLong(cursor, Column.ID_ON_SERVER);
        mIdOnServer = idOnServer == null ? -1 : idOnServer;
        Integer status = getInt(cursor, Column.STATUS);
        mStatus = status == null ? 0 : status;
        mUpdatedAtTime = getString(cursor, Column.UPDATED_AT);
    }

    /**
     * Starts the row values with the sync columns; the local id is never written.
     */
    protected ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        values.put(Column.ID_ON_SERVER, mIdOnServer);
        values.put(Column.STATUS, mStatus);
        values.put(Column.UPDATED_AT, mUpdatedAtTime);
        return values;
    }

    /**
     * Lets the encrypting subclasses hand "" rather than null to encryptValue and decryptValue.
     */
    protected static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // The index is checked before isNull, so a column absent from the cursor gives null
        // instead of passing -1 to the cursor; the same pattern holds for the long and int
        // getters.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    public static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getLong(index);
    }

    public static Integer getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getInt(index);
    }

    public static Boolean getBoolean(Cursor cursor, String column) {
        Integer value = getInt(cursor, column);
        // Only 1 maps to true; 0, 2 or -1 map to false, and NULL or a missing column map to null,
        // which callers wanting a plain boolean test with Boolean.TRUE.equals.
        return value == null ? null : value == 1;
    }

    @Override
    public long getIdInDatabase() {
        return mIdInDatabase;
    }

    @Override
    public void setIdInDatabase(long idInDatabase) {
        mIdInDatabase = idInDatabase;
    }

    @Override
    public long getIdOnServer() {
        return mIdOnServer;
    }

    public void setIdOnServer(long idOnServer) {
        mIdOnServer = idOnServer;
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public void setStatus(int status) {
        mStatus = status;
    }

    public String getUpdatedAtTime() {
        return mUpdatedAtTime;
    }

    public void setUpdatedAtTime(String updatedAtTime) {
        mUpdatedAtTime = updatedAtTime;
    }
}
