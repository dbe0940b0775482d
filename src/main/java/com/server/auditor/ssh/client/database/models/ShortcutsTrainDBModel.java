/*
 * Holds four keys of the additional keyboard and a sort order, taken from a KeyboardShortcutGroup,
 * a key array or a cursor row, and written to four fixed shortcut columns plus an order column. It
 * implements ContentValuesSource directly instead of extending SyncDBModel, so it has no ids or
 * sync status, but it uses SyncDBModel's null-aware getString for the key columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.models.ContentValuesSource;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyboardShortcutGroup;

/**
 * A row of the shortcut trains table: four keys of the additional keyboard and the row's sort
 * order.
 */
public class ShortcutsTrainDBModel implements ContentValuesSource {
    /**
     * Slot i of mShortcuts always maps to SHORTCUT_COLUMNS[i]; the read loop and the write loop
     * both rely on this order.
     */
    private static final String[] SHORTCUT_COLUMNS = {Column.SHORTCUT_1, Column.SHORTCUT_2,
            Column.SHORTCUT_3, Column.SHORTCUT_4};

    /**
     * Always length 4; slots not filled stay null and are written as NULL.
     */
    private final String[] mShortcuts = new String[4];
    private double mOrder;

    public ShortcutsTrainDBModel(String[] shortcuts, double order) {
        // At most four keys are copied: a five-key array keeps the first four, and a two-key array
        // leaves slots 2 and 3 null.
        System.arraycopy(shortcuts, 0, mShortcuts, 0, Math.min(shortcuts.length, 4));
        mOrder = order;
    }

    public ShortcutsTrainDBModel(KeyboardShortcutGroup group) {
        this(group.getKeys(), group.getOrder());
    }

    public ShortcutsTrainDBModel(Cursor cursor) {
        for (int i = 0; i < 4; i++) {
            mShortcuts[i] = SyncDBModel.getString(cursor, SHORTCUT_COLUMNS[i]);
        }
        mOrder = cursor.getDouble(cursor.getColumnIndex(Column.SHORTCUT_ORDER));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        for (int i = 0; i < 4; i++) {
            values.put(SHORTCUT_COLUMNS[i], mShortcuts[i]);
        }
        values.put(Column.SHORTCUT_ORDER, mOrder);
        return values;
    }

    /**
     * Returns the internal array itself, so a caller that changes it changes this model.
     */
    public String[] getShortcuts() {
        return mShortcuts;
    }
}
