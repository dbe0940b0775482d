/*
 * Maps the shortcut trains table to ShortcutsTrainDBModel rows and adds a query for the lowest
 * shortcut_order value.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;

/**
 * Adapter for the shortcut groups of the additional keyboard.
 */
public class ShortcutsTrainDBAdapter extends DbAdapterAbstract<ShortcutsTrainDBModel> {

    public ShortcutsTrainDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return Table.SHORTCUT_TRAINS;
    }

    @Override
    public ShortcutsTrainDBModel createItemFromCursor(Cursor cursor) {
        return new ShortcutsTrainDBModel(cursor);
    }

    /**
     * The smallest sort order, 0 when there are no groups.
     */
    public double getMinOrder() {
        double min = 0;
        // The provider computes min(shortcut_order) over every row, deleted ones included, and
        // returns a single column.
        Cursor cursor = mContentResolver.query(getContentUri(), new String[]{"min(shortcut_order)"},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // If the cursor is null or has no row, min keeps its starting value of 0.
                min = cursor.getDouble(0);
            }
            cursor.close();
        }
        return min;
    }
}
