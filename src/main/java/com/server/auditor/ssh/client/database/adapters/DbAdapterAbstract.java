/*
 * Gives each table adapter the same content-resolver operations on a single table. A subclass
 * supplies only getTable and createItemFromCursor. Every URI is built from the provider's base URI
 * plus that table name, and every read turns each cursor row into a model through
 * createItemFromCursor. Each read closes its cursor before it returns. A null cursor yields null,
 * an empty list or 0 instead of an error.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.server.auditor.ssh.client.database.DbContentProvider;
import com.server.auditor.ssh.client.models.ContentValuesSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one table through the content provider. Status 1 marks a row for sync and
 * status 2 a row deleted locally whose deletion is not yet synced.
 */
public abstract class DbAdapterAbstract<T extends ContentValuesSource> {
    protected final ContentResolver mContentResolver;

    public DbAdapterAbstract(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    protected abstract String getTable();

    public abstract T createItemFromCursor(Cursor cursor);

    /**
     * Defaults to createItemFromCursor, so an adapter that does not override it reads these rows
     * the same way as plain ones.
     */
    public T createItemFromCursorWithExternalReferences(Cursor cursor) {
        return createItemFromCursor(cursor);
    }

    protected Uri getContentUri() {
        return Uri.withAppendedPath(DbContentProvider.CONTENT_URI, getTable());
    }

    /**
     * Puts the view name under the provider's view path. Unlike getContentUri it does not use
     * getTable, so the result is not tied to this adapter's table.
     */
    protected Uri getViewContentUri(String view) {
        return DbContentProvider.CONTENT_URI.buildUpon()
                .appendPath(DbContentProvider.VIEW_PATH).appendPath(view).build();
    }

    public long add(T item) {
        Uri uri = mContentResolver.insert(getContentUri(), item.toContentValues());
        // The returned URI ends in the new row's local id. A null URI gives -1 instead of reaching
        // parseId, so callers test for -1.
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    public int bulkInsert(ContentValues[] values) {
        return mContentResolver.bulkInsert(getContentUri(), values);
    }

    public int editByLocalId(long id, ContentValues values) {
        // The row is named by its id appended to the table URI, so no selection is passed.
        return mContentResolver.update(ContentUris.withAppendedId(getContentUri(), id), values, null, null);
    }

    public int editByLocalId(long id, T item) {
        return editByLocalId(id, item.toContentValues());
    }

    /**
     * Only the status column of the matched rows changes. The selection is raw SQL with no
     * arguments, so any values must be written into it.
     */
    public int setStatus(String selection, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        return mContentResolver.update(getContentUri(), values, selection, null);
    }

    public int remove(String selection) {
        return mContentResolver.delete(getContentUri(), selection, null);
    }

    public int removeItemByLocalId(long id) {
        return mContentResolver.delete(ContentUris.withAppendedId(getContentUri(), id), null, null);
    }

    public int removeItemByRemoteId(long id) {
        // Matches on the server id column, not the local _id. The id is bound as an argument
        // rather than written into the SQL.
        return mContentResolver.delete(getContentUri(), "id_on_server=?",
                new String[]{String.valueOf(id)});
    }

    public T getItemByLocalId(long id) {
        return getFirstItem(ContentUris.withAppendedId(getContentUri(), id), null, null);
    }

    public T getItemByRemoteId(long id) {
        return getFirstItem(getContentUri(), "id_on_server=?", new String[]{String.valueOf(id)});
    }

    public T getItem(String selection) {
        return getFirstItem(getContentUri(), selection, null);
    }

    /**
     * Shared by the three single-item lookups. Returns the model for the first row, or null when
     * there is no cursor or no row; any further rows are ignored.
     */
    private T getFirstItem(Uri uri, String selection, String[] selectionArgs) {
        T item = null;
        Cursor cursor = mContentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = createItemFromCursor(cursor);
            }
            cursor.close();
        }
        return item;
    }

    public List<T> getItemList(String selection) {
        return getItemList(selection, null);
    }

    public List<T> getItemList(String selection, String[] selectionArgs) {
        List<T> list = new ArrayList<>();
        Cursor cursor = mContentResolver.query(getContentUri(), null, selection, selectionArgs, null);
        if (cursor != null) {
            // On a fresh cursor moveToNext steps onto the first row, so an empty result leaves the
            // list empty.
            while (cursor.moveToNext()) {
                list.add(createItemFromCursor(cursor));
            }
            cursor.close();
        }
        return list;
    }

    public List<T> getItemListWhichNotDeleted() {
        // Only status 2 is excluded; rows with status 1, 0 or any other value are returned.
        return getItemList("status!=?", new String[]{"2"});
    }

    public int getItemCount(String selection) {
        int count = 0;
        // Asks for a single count(*) column instead of reading rows. With no row the count stays
        // 0.
        Cursor cursor = mContentResolver.query(getContentUri(), new String[]{"count(*)"}, selection,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Server ids of the rows deleted locally, for the delete set that sync sends.
     */
    public List<Long> getDeletedRemoteId() {
        List<Long> ids = new ArrayList<>();
        // Requires id_on_server>0, so a row deleted before it ever got a server id (0 or NULL) is
        // left out and nothing is sent for it.
        Cursor cursor = mContentResolver.query(getContentUri(), new String[]{"id_on_server"},
                "status=? AND id_on_server>0", new String[]{"2"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return ids;
    }
}
