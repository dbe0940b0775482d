/*
 * Maps one Telnet settings row between a cursor and ContentValues, using port, color scheme, font
 * size, charset, identity link and cursor blink. It has no conversion method, so the group editor
 * builds TelnetProperties from these getters and loads the identity itself.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.models.SyncDBModel;

/**
 * A row of the telnet_config table; an unset value stays null so a group's value can fill it.
 */
public class TelnetRemoteConfigDBModel extends SyncDBModel {
    private Integer mPort;
    private String mColorScheme;
    private Integer mFontSize;
    private String mCharset;
    private Long mIdentityId;
    private Boolean mIsCursorBlink;

    public TelnetRemoteConfigDBModel() {
    }

    /**
     * Reads the cursor's current row after SyncDBModel's constructor; the identity comes from
     * TELNET_IDENTITY_ID, not from the SSH column.
     */
    public TelnetRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        mPort = getInt(cursor, Column.PORT);
        mColorScheme = getString(cursor, Column.COLOR_SCHEME);
        mFontSize = getInt(cursor, Column.FONT_SIZE);
        mCharset = getString(cursor, Column.CHARSET);
        mIdentityId = getLong(cursor, Column.TELNET_IDENTITY_ID);
        mIsCursorBlink = getBoolean(cursor, Column.IS_CUSROS_BLINK);
    }

    @Override
    public ContentValues toContentValues() {
        // The columns written here must match those read in the cursor constructor, or a saved
        // value would not come back on the next load.
        ContentValues values = createContentValues();
        values.put(Column.PORT, mPort);
        values.put(Column.COLOR_SCHEME, mColorScheme);
        values.put(Column.FONT_SIZE, mFontSize);
        values.put(Column.CHARSET, mCharset);
        values.put(Column.TELNET_IDENTITY_ID, mIdentityId);
        values.put(Column.IS_CUSROS_BLINK, mIsCursorBlink);
        return values;
    }

    public Integer getPort() {
        return mPort;
    }

    public void setPort(Integer port) {
        mPort = port;
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public void setColorScheme(String colorScheme) {
        mColorScheme = colorScheme;
    }

    public Integer getFontSize() {
        return mFontSize;
    }

    public void setFontSize(Integer fontSize) {
        mFontSize = fontSize;
    }

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        mCharset = charset;
    }

    public Long getIdentityId() {
        return mIdentityId;
    }

    public void setIdentityId(Long identityId) {
        mIdentityId = identityId;
    }

    public Boolean getIsCursorBlink() {
        return mIsCursorBlink;
    }

    public void setIsCursorBlink(Boolean isCursorBlink) {
        mIsCursorBlink = isCursorBlink;
    }
}
