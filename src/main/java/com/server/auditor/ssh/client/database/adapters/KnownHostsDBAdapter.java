/*
 * Maps the known_hosts table to KnownHostsDBModel rows. Offers two lists: raw models of every row,
 * and KnownHost items built from the rows not marked deleted.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.KnownHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the known_hosts table.
 */
public class KnownHostsDBAdapter extends DbAdapterAbstract<KnownHostsDBModel> {

    public KnownHostsDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return Table.KNOWN_HOSTS;
    }

    @Override
    public KnownHostsDBModel createItemFromCursor(Cursor cursor) {
        return new KnownHostsDBModel(cursor);
    }

    /**
     * Every row, deleted ones too.
     */
    public List<KnownHostsDBModel> getAllItems() {
        // A null selection puts no filter on the query, so rows with status 2 come back too.
        return getItemList(null);
    }

    /**
     * The entries that are not deleted, for the list screen.
     */
    public List<KnownHost> getKnownHostsItems() {
        List<KnownHost> knownHosts = new ArrayList<>();
        // Each model that is not marked deleted is wrapped in a KnownHost, in the order the
        // provider returns.
        for (KnownHostsDBModel model : getItemListWhichNotDeleted()) {
            knownHosts.add(new KnownHost(model));
        }
        return knownHosts;
    }
}
