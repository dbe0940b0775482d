/*
 * Holds a snippet's id, title and script, taken from given values or from a stored snippet row,
 * and makes them Parcelable. The execute flag is set by no constructor, so it starts false until
 * setExecute is called. The parcel carries id, title, script and flag, and the Parcel constructor
 * reads them in that order.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

/**
 * A snippet: a title and the script it types into a terminal; execute also sends Enter.
 */
public class SnippetItem implements Parcelable {

    private long mId;
    private String mTitle;
    private String mScript;
    private boolean mExecute;

    public SnippetItem(String title, String script, long id) {
        mTitle = title;
        mScript = script;
        mId = id;
    }

    public SnippetItem(SnippetDBModel snippetDBModel) {
        // The row's expression is the script that gets typed.
        this(snippetDBModel.getTitle(), snippetDBModel.getExpression(),
                snippetDBModel.getIdInDatabase());
    }

    protected SnippetItem(Parcel in) {
        mId = in.readLong();
        mTitle = in.readString();
        mScript = in.readString();
        // The flag travels as a byte: 1 for true, 0 for false.
        mExecute = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mScript);
        dest.writeByte(mExecute ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SnippetItem> CREATOR = new Parcelable.Creator<SnippetItem>() {
        @Override
        public SnippetItem createFromParcel(Parcel source) {
            return new SnippetItem(source);
        }

        @Override
        public SnippetItem[] newArray(int size) {
            return new SnippetItem[size];
        }
    };

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getScript() {
        return mScript;
    }

    public void setScript(String script) {
        mScript = script;
    }

    public boolean isExecute() {
        return mExecute;
    }

    public void setExecute(boolean execute) {
        mExecute = execute;
    }
}
