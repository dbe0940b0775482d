/*
 * Holds one completion dictionary row and converts it to and from the content provider's form.
 * Rows read from a cursor carry their local id. Rows built in code have none, and toContentValues
 * never writes an id, so on insert the database assigns it.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.models.ContentValuesSource;

/**
 * A row of the completion dictionary: a typed command, how often it was used and when it was
 * last stored (milliseconds). Two models are equal when their commands are.
 */
public class CompletionDBModel implements ContentValuesSource {
    private Long mId;
    private String mCommand;
    /**
     * Starts at 0, so a command created in code is stored with a count of zero.
     */
    private Integer mUseCounter = 0;
    private long mUpdated;

    public CompletionDBModel(String command, long updated) {
        mCommand = command;
        mUpdated = updated;
    }

    public CompletionDBModel(Cursor cursor) {
        // Uses SyncDBModel's static column readers, which can return null for a column.
        mId = SyncDBModel.getLong(cursor, Column.ID);
        mCommand = SyncDBModel.getString(cursor, Column.COMMAND);
        Integer useCounter = SyncDBModel.getInt(cursor, Column.USE_COUNTER);
        // A NULL counter, and below a NULL timestamp, becomes 0.
        mUseCounter = useCounter == null ? 0 : useCounter;
        Long updated = SyncDBModel.getLong(cursor, Column.UPDATED_AT);
        mUpdated = updated == null ? 0 : updated;
    }

    @Override
    public ContentValues toContentValues() {
        // Starts from an empty ContentValues rather than shared sync columns, because this model
        // is not a SyncDBModel.
        ContentValues values = new ContentValues();
        values.put(Column.COMMAND, mCommand);
        values.put(Column.USE_COUNTER, mUseCounter);
        values.put(Column.UPDATED_AT, mUpdated);
        return values;
    }

    public Long getId() {
        return mId;
    }

    public String getCommand() {
        return mCommand;
    }

    public Integer getUseCounter() {
        return mUseCounter;
    }

    public void setUseCounter(Integer useCounter) {
        mUseCounter = useCounter;
    }

    public void setUpdated(long updated) {
        mUpdated = updated;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null command into "null". So two models with null commands are
        // equal, and a null command equals the command "null".
        return o instanceof CompletionDBModel
                && String.valueOf(mCommand).equals(String.valueOf(((CompletionDBModel) o).mCommand));
    }

    @Override
    public int hashCode() {
        // Hashes the same String.valueOf form that equals compares, so equal models share a hash
        // code.
        return String.valueOf(mCommand).hashCode();
    }
}
