/*
 * Maps a tag's title between a cursor row and ContentValues on top of the sync columns, and adds a
 * selection flag kept only in memory. Ordering is by title ignoring case, while equality needs the
 * same local id and the exact same title, so "Work" and "work" sort together but are not equal.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;

/**
 * A row of the tags table; tags sort and show by title. The selected flag is not stored.
 */
public class TagDBModel extends SyncDBModel implements Comparable<TagDBModel> {
    private String mTitle;
    private boolean mSelected;

    public TagDBModel(String title) {
        mTitle = title;
    }

    public TagDBModel(Cursor cursor) {
        super(cursor);
        mTitle = getString(cursor, Column.TITLE);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = createContentValues();
        values.put(Column.TITLE, mTitle);
        return values;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public int compareTo(TagDBModel other) {
        // String.valueOf makes a null title compare as "null"; "apple" sorts before "Banana"
        // because case is ignored.
        return String.valueOf(mTitle).compareToIgnoreCase(String.valueOf(other.mTitle));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TagDBModel)) {
            return false;
        }
        TagDBModel other = (TagDBModel) o;
        // Two tags never saved, both with local id 0, are equal when their titles match exactly.
        return mIdInDatabase == other.mIdInDatabase && String.valueOf(mTitle).equals(String.valueOf(other.mTitle));
    }

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits of the id; title "a" with id 2 gives 97 * 31 + 2 = 3009.
        return String.valueOf(mTitle).hashCode() * 31 + (int) mIdInDatabase;
    }

    @Override
    public String toString() {
        // Returns the title as it is, which may be null.
        return mTitle;
    }
}
