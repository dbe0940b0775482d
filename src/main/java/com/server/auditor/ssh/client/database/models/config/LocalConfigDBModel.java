/*
 * Holds the local terminal settings (colour scheme, font size, charset, startup snippet id, shell
 * path and shell argument text), read from a cursor row or given to the constructor and written
 * back through toContentValues. It has a local id but no sync columns, yet it uses SyncDBModel's
 * static null-aware getters, so every optional value, numbers included, stays null when its column
 * is NULL or missing. The setters change single fields in memory only; nothing reaches the
 * database until a caller stores what toContentValues returns.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.models.SyncDBModel;
import com.server.auditor.ssh.client.models.ContentValuesSource;

/**
 * A row of the local_config table: the local shell and its terminal look. It is not synced.
 */
public class LocalConfigDBModel implements ContentValuesSource {
    /**
     * Local row id, 0 for a model made with the argument constructor or when the column is
     * missing; toContentValues leaves it out, so an update has to take the row from getId.
     */
    private long mId;
    private String mColorScheme;
    /**
     * Integer rather than int, so a font size that was never set stays null and is written as
     * NULL.
     */
    private Integer mFontSize;
    private String mCharset;
    /**
     * Id of a snippet row, not the snippet itself; null when there is none.
     */
    private Long mStartupSnippetId;
    private String mLocalShellPath;
    /**
     * Kept and written as one string; this class does not split it.
     */
    private String mLocalShellArgc;

    public LocalConfigDBModel(String colorScheme, Integer fontSize, String charset,
                              Long startupSnippetId, String localShellPath, String localShellArgc) {
        mColorScheme = colorScheme;
        mFontSize = fontSize;
        mCharset = charset;
        mStartupSnippetId = startupSnippetId;
        mLocalShellPath = localShellPath;
        mLocalShellArgc = localShellArgc;
    }

    public LocalConfigDBModel(Cursor cursor) {
        Long id = SyncDBModel.getLong(cursor, Column.ID);
        mId = id == null ? 0 : id;
        mColorScheme = SyncDBModel.getString(cursor, Column.COLOR_SCHEME);
        mFontSize = SyncDBModel.getInt(cursor, Column.FONT_SIZE);
        mCharset = SyncDBModel.getString(cursor, Column.CHARSET);
        mStartupSnippetId = SyncDBModel.getLong(cursor, Column.START_UP_SNIPPET_ID);
        mLocalShellPath = SyncDBModel.getString(cursor, Column.LOCAL_SHELL_PATH);
        mLocalShellArgc = SyncDBModel.getString(cursor, Column.LOCAL_SHELL_ARGC);
    }

    @Override
    public ContentValues toContentValues() {
        // Starts from an empty ContentValues rather than createContentValues, since this class is
        // not a SyncDBModel; null fields are written as NULL, so setting one to null clears its
        // column on update.
        ContentValues values = new ContentValues();
        values.put(Column.COLOR_SCHEME, mColorScheme);
        values.put(Column.FONT_SIZE, mFontSize);
        values.put(Column.CHARSET, mCharset);
        values.put(Column.START_UP_SNIPPET_ID, mStartupSnippetId);
        values.put(Column.LOCAL_SHELL_PATH, mLocalShellPath);
        values.put(Column.LOCAL_SHELL_ARGC, mLocalShellArgc);
        return values;
    }

    public long getId() {
        return mId;
    }

    public void setColorScheme(String colorScheme) {
        mColorScheme = colorScheme;
    }

    public void setFontSize(Integer fontSize) {
        mFontSize = fontSize;
    }

    public void setCharset(String charset) {
        mCharset = charset;
    }

    public Long getStartupSnippetId() {
        return mStartupSnippetId;
    }

    public void setStartupSnippetId(Long startupSnippetId) {
        mStartupSnippetId = startupSnippetId;
    }

    public void setLocalShellPath(String localShellPath) {
        mLocalShellPath = localShellPath;
    }

    public void setLocalShellArgc(String localShellArgc) {
        mLocalShellArgc = localShellArgc;
    }
}
