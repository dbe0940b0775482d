/*
 * Maps each uri to a table or view name and an optional row id, then runs the matching
 * SQLiteDatabase call. When the uri has an id, it is put in front of the selection and its
 * arguments so that it combines with any filter from the caller. Queries use the readable database
 * and writes use the writable one.
 */
package com.server.auditor.ssh.client.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Gives the tables as content://AUTHORITY/table[/id] and the views as
 * content://AUTHORITY/view/name[/id]; an id in the uri selects the row with that _id.
 */
public class DbContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.server.auditor.ssh.client.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String VIEW_PATH = "view";

    private DbHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DbHelper(getContext());
        return true;
    }

    /**
     * The first path segment names a table, unless it is view, in which case the second segment
     * names the view; a uri with no path segments throws.
     */
    private static String getName(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return VIEW_PATH.equals(segments.get(0)) ? segments.get(1) : segments.get(0);
    }

    private static String getId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int idIndex = VIEW_PATH.equals(segments.get(0)) ? 2 : 1;
        // Parsing and printing the id again normalizes it, so 007 becomes 7; a segment that is not
        // a number throws NumberFormatException.
        return segments.size() > idIndex ? String.valueOf(Long.parseLong(segments.get(idIndex))) : null;
    }

    private static String getSelection(Uri uri, String selection) {
        if (getId(uri) == null) {
            return selection;
        }
        // The caller's selection is wrapped in parentheses so that an OR inside it can't escape
        // the id test. For example, "status=? OR status=?" on .../hosts/5 gives "_id=? AND
        // (status=? OR status=?)".
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        String id = getId(uri);
        if (id == null) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        // The id goes first to match the leading _id=? placeholder; with args {"0","1"} and id 5
        // the result is {"5","0","1"}.
        String[] args = new String[count + 1];
        args[0] = id;
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        return db.query(getName(uri), projection, getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return (getId(uri) == null ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
                + AUTHORITY + "." + getName(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(getName(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        // All rows go in one transaction. A row whose insert returns -1 is not counted, but it
        // does not undo the other rows.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(getName(uri), null, value) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(getName(uri), getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(getName(uri), values,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
    }
}
