/*
 * Merges the server's chain records into the local table in one pass, then removes locally the
 * chains listed under chainhost_set of the DeleteSet. Each record is tied to a local config
 * through BulkApiAdapter.localId and looked up by remote id, or else by that config. It is skipped
 * when the local row already matches under a default merge, and otherwise written with its host
 * ids turned into local ones.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.SyncIntentService;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;
import com.server.auditor.ssh.client.util.IdListConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the server's host chains in. A config has one chain at most, so a chain the server has
 * not named yet is found by its config; hosts that are not here drop out of the chain. Then the
 * chains deleted on the server are removed.
 */
public class BulkMergeChainHosts {

    /**
     * A null items list merges nothing; a null deleteSet skips the removals.
     */
    public void merge(List<ChainHostFullData> items, DeleteSet deleteSet, SyncIntentService.MergeType mergeType) {
        if (items == null) {
            items = new ArrayList<>();
        }
        AppComponent component = AppComponent.getInstance();
        ChainHostsDBAdapter adapter = component.getChainHostsDBAdapter();
        for (ChainHostFullData item : items) {
            Long configId = BulkApiAdapter.localId(component.getSshConfigDBAdapter(), item.getSshConfigId());
            // A record whose config has no local row is skipped, because the chain row is keyed on
            // the local config id.
            if (configId == null) {
                continue;
            }
            ChainHostsDBModel local = adapter.getItemByRemoteId(item.getId());
            if (local == null) {
                // Fallback for a local row not yet tied to this server id: the row of the same
                // config.
                local = adapter.getChainHostByConfigId(configId);
            }
            // Skipped only when all of these hold: a local row exists, its status is non-zero, the
            // merge is the default kind, the row already has a server id above 0, and its
            // updated-at equals the server's.
            if (local != null && local.getStatus() != 0 && mergeType == SyncIntentService.MergeType.DefaultMerge
                    && local.getIdOnServer() > 0 && item.getUpdatedAt().equals(local.getUpdatedAtTime())) {
                continue;
            }
            // Server host ids are mapped to local ids, and any without a local host are dropped;
            // for example, ids 10, 11 and 12 with only 10 and 12 known locally give two ids.
            ArrayList<Long> hostIds = new ArrayList<>();
            if (item.getHostIds() != null) {
                for (Long remoteHostId : item.getHostIds()) {
                    Long hostId = BulkApiAdapter.localId(component.getHostDBAdapter(), remoteHostId);
                    if (hostId != null) {
                        hostIds.add(hostId);
                    }
                }
            }
            ChainHostsDBModel model = new ChainHostsDBModel(configId, IdListConverter.joinIds(hostIds));
            model.setIdOnServer(item.getId());
            // Each written row gets status 0 along with the server id and the server's updated-at.
            model.setStatus(0);
            model.setUpdatedAtTime(item.getUpdatedAt());
            if (local == null) {
                adapter.add(model);
            } else {
                adapter.editByLocalId(local.getIdInDatabase(), model);
            }
        }
        if (deleteSet != null) {
            for (Long remoteId : deleteSet.getIds("chainhost_set")) {
                adapter.removeItemByRemoteId(remoteId);
            }
        }
    }
}
