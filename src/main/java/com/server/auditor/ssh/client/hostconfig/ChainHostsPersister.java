/*
 * Stores the ordered host list of a chaining host as one joined id string, keyed by its SSH config
 * id. An existing chain row for that config is rewritten in place; otherwise a new row is added.
 */
package com.server.auditor.ssh.client.hostconfig;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.util.IdListConverter;

public class ChainHostsPersister {
    public static void saveChainHosts(ChainingHost chainHost) {
        if (chainHost != null) {
            ChainHostsDBAdapter dbAdapter = AppComponent.getInstance().getChainHostsDBAdapter();
            ChainHostsDBModel existModel = dbAdapter.getChainHostByConfigId(chainHost.getSshConfigId());
            String chainIds = IdListConverter.joinHostIds(new java.util.ArrayList<>(chainHost.getHostList()));

            // Rewriting sets status to 1, as HostPersister does when it edits a chain. A new row
            // gets whatever status the model constructor gives it.
            if (existModel != null) {
                existModel.setChainigHosts(chainIds);
                existModel.setStatus(1);
                dbAdapter.editByLocalId(existModel.getIdInDatabase(), existModel.toContentValues());
            } else {
                ChainHostsDBModel chainHostsDBModel = new ChainHostsDBModel(chainHost.getSshConfigId(), chainIds);
                dbAdapter.add(chainHostsDBModel);
            }
        }
    }
}
