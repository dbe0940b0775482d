/*
 * Holds a snippet's title and script text, read from a cursor or given directly, written back
 * through toContentValues, and passed between Android components as a Parcelable. The parcel
 * carries the base sync fields (local id, server id, status and update time) before title and
 * script, so a snippet rebuilt from a parcel keeps its ids and sync state.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.Column;

/**
 * A row of the snippet table: a titled script.
 */
public class SnippetDBModel extends SyncDBModel implements Parcelable {
    /**
     * Required by Parcelable; createFromParcel goes through the private constructor, which reads
     * the fields in the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<SnippetDBModel> CREATOR = new Parcelable.Creator<SnippetDBModel>() {
        @Override
        public SnippetDBModel createFromParcel(Parcel in) {
            return new SnippetDBModel(in);
        }

        @Override
        public SnippetDBModel[] newArray(int size) {
            return new SnippetDBModel[size];
        }
    };

    private String mTitle;
    private String mExpression;

    public SnippetDBModel(String title, String expression) {
        mTitle = title;
        mExpression = expression;
    }

    public SnippetDBModel(Cursor cursor) {
        super(cursor);
        mTitle = getString(cursor, Column.TITLE);
        mExpression = getString(cursor, Column.EXPRESSION);
    }

    /**
     * Reads exactly in writeToParcel's order: two longs, an int, then three strings; changing one
     * side without the other shifts every later field. The no-argument base constructor runs
     * first, and these reads then overwrite its defaults.
     */
    private SnippetDBModel(Parcel in) {
        mIdInDatabase = in.readLong();
        mIdOnServer = in.readLong();
        mStatus = in.readInt();
        mUpdatedAtTime = in.readString();
        mTitle = in.readString();
        mExpression = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mIdInDatabase);
        dest.writeLong(mIdOnServer);
        dest.writeInt(mStatus);
        dest.writeString(mUpdatedAtTime);
        dest.writeString(mTitle);
        dest.writeString(mExpression);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = createContentValues();
        values.put(Column.TITLE, mTitle);
        values.put(Column.EXPRESSION, mExpression);
        return values;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getExpression() {
        return mExpression;
    }
}
