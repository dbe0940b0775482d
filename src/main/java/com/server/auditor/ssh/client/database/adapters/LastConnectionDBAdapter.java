/*
 * Reads last-connection records from the last_connection table and wraps them as UsedHost items
 * for display. Both list queries sort by created_at descending, so the row with the largest
 * created_at comes first.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.ArrayList;
import java.util.List;

public class LastConnectionDBAdapter extends DbAdapterAbstract<LastConnectionDbModel> {

    public LastConnectionDBAdapter(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    protected String getTable() {
        return "last_connection";
    }

    @Override
    public LastConnectionDbModel createItemFromCursor(Cursor cursor) {
        return new LastConnectionDbModel(cursor);
    }

    @Override
    public LastConnectionDbModel createItemFromCursorWithExternalReferences(Cursor cursor) {
        // No external references are resolved; this returns the same model as
        // createItemFromCursor.
        return createItemFromCursor(cursor);
    }


    /**
     * Returns every row with no selection. A null or empty cursor gives an empty list.
     */
    public List<LastConnectionDbModel> getFullItemsList() {
        Cursor cur = mContentResolver.query(getContentUri(), null, null, null,
                String.format("%s desc", "created_at"));
        List<LastConnectionDbModel> list = new ArrayList<>();
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    LastConnectionDbModel lastConnectionDbModel = createItemFromCursor(cur);
                    list.add(lastConnectionDbModel);
                } while (cur.moveToNext());
            }
            cur.close();
        }
        return list;
    }

    @Override
    public List<LastConnectionDbModel> getItemList(String selection, String[] selectionArgs) {
        Cursor cur = mContentResolver.query(getContentUri(), null, selection, selectionArgs,
                String.format("%s desc", "created_at"));
        List<LastConnectionDbModel> list = new ArrayList<>();
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    LastConnectionDbModel model = createItemFromCursor(cur);
                    if (model != null) {
                        list.add(model);
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        }
        return list;
    }

    /**
     * Wraps each record in a UsedHost and keeps the input order. No database access happens here.
     */
    public List<UsedHost> getItemsForBaseAdapter(List<LastConnectionDbModel> lastConnectionsDB) {
        List<UsedHost> usedHosts = new ArrayList<>();
        for (LastConnectionDbModel lastConnectionsDBItem : lastConnectionsDB) {
            final UsedHost usedHostItem = new UsedHost(lastConnectionsDBItem);
            usedHosts.add(usedHostItem);
        }
        return usedHosts;
    }

    private boolean portsAreEqual(Integer port1, Integer port2) {
        return port1 != null ? port1.equals(port2) : port2 == null;
    }
}
