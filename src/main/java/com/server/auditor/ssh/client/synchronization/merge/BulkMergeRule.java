/*
 * Supplies BulkMergeBase with the port-forwarding rule table, the "pfrule_set" deletion key and a
 * row builder from type, bound address, ports and remote host.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;

/**
 * Takes the server's port forwarding rules in; a rule whose host is not here is left out.
 */
public class BulkMergeRule extends BulkMergeBase<RuleFullData, RuleDBModel> {

    @Override
    protected DbAdapterAbstract<RuleDBModel> getDbAdapter() {
        return AppComponent.getInstance().getPFRulesDBAdapter();
    }

    @Override
    protected String getSetName() {
        return "pfrule_set";
    }

    @Override
    protected RuleDBModel createDbModel(RuleFullData item) {
        Long hostId = BulkApiAdapter.localId(AppComponent.getInstance().getHostDBAdapter(), item.mHostId);
        // A null return makes merge skip the item without writing anything. A rule whose host id
        // finds no local row therefore leaves any existing local copy unchanged until a later
        // merge.
        return hostId == null ? null : new RuleDBModel(hostId, item.mType, item.mBoundAddress,
                item.mLocalPort, item.mHost, item.mRemotePort);
    }
}
