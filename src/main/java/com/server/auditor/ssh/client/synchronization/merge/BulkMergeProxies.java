/*
 * Supplies BulkMergeBase with the proxy table, the "proxycommand_set" deletion key and a row
 * builder that takes type, host and port and maps the identity reference to a local id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;

/**
 * Takes the server's proxies in. While identities stay off sync, each proxy keeps its own.
 */
public class BulkMergeProxies extends BulkMergeBase<ProxyFullData, ProxyDBModel> {

    @Override
    protected DbAdapterAbstract<ProxyDBModel> getDbAdapter() {
        return AppComponent.getInstance().getProxyDBAdapter();
    }

    @Override
    protected String getSetName() {
        return "proxycommand_set";
    }

    @Override
    protected ProxyDBModel createDbModel(ProxyFullData item) {
        ProxyDBModel model = new ProxyDBModel(item.mType, item.mHost, item.mPort);
        model.setIdentityId(BulkApiAdapter.localId(AppComponent.getInstance().getIdentityDBAdapter(), item.mIdentityId));
        return model;
    }

    @Override
    protected String[] getLocalColumns() {
        // Merge calls this for each updated item, so it follows the setting at that moment. With
        // identity sync on, nothing is held back. Otherwise the identity column is removed from
        // the update values, so a proxy already here keeps its linked identity, while a new one
        // still gets the looked-up id.
        return SyncServiceHelper.isIdentitySynced() ? new String[0] : new String[]{Column.IDENTITY_ID};
    }
}
