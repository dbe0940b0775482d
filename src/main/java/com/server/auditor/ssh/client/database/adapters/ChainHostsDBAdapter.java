/*
 * Reads and updates chain_hosts rows by ssh config id, and turns a row into a ChainingHost whose
 * host list is parsed from the stored chaining_hosts text.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.util.IdListConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the chain_hosts table; each ssh config has at most one chain.
 */
public class ChainHostsDBAdapter extends DbAdapterAbstract<ChainHostsDBModel> {

    public ChainHostsDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return Table.CHAIN_HOSTS;
    }

    @Override
    public ChainHostsDBModel createItemFromCursor(Cursor cursor) {
        return new ChainHostsDBModel(cursor);
    }

    public ChainHostsDBModel getChainHostByConfigId(long sshConfigId) {
        // If several rows share the config id, the first one returned is used; returns null when
        // there is none.
        List<ChainHostsDBModel> chains = getItemList("ssh_config_id=?",
                new String[]{String.valueOf(sshConfigId)});
        return chains.isEmpty() ? null : chains.get(0);
    }

    /**
     * Updates every row with that config id and returns how many rows changed, 0 when none match.
     */
    public int editByConfigId(long sshConfigId, ContentValues values) {
        return mContentResolver.update(getContentUri(), values, "ssh_config_id=?",
                new String[]{String.valueOf(sshConfigId)});
    }

    /**
     * The chain of the ssh config with its hosts that still exist, or null when the config has
     * no chain that is not deleted.
     */
    public ChainingHost getChainHostAppModelByConfigId(Long sshConfigId) {
        // A null config id returns null before any query is made.
        if (sshConfigId == null) {
            return null;
        }
        ChainHostsDBModel model = getChainHostByConfigId(sshConfigId);
        // Status 2 is treated as deleted, so such a chain counts as absent.
        if (model == null || model.getStatus() == 2) {
            return null;
        }
        ArrayList<Host> hosts = IdListConverter.splitHostIds(model.getChainigHosts());
        // A null list from splitHostIds becomes an empty list, so a returned chain always has a
        // list.
        return new ChainingHost(sshConfigId, hosts == null ? new ArrayList<Host>() : hosts);
    }
}
