/*
 * Supplies BulkMergeBase with the known-host table, the "knownhost_set" deletion key and a row
 * builder from hostname and public key. With no references to translate, no extra values and no
 * local columns, an update rewrites all the model's values and a row is never skipped for a
 * missing link.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;

/**
 * Takes the server's known host keys in.
 */
public class BulkMergeKnownHosts extends BulkMergeBase<KnownHostFullData, KnownHostsDBModel> {

    @Override
    protected DbAdapterAbstract<KnownHostsDBModel> getDbAdapter() {
        return AppComponent.getInstance().getKnownHostsDBAdapter();
    }

    @Override
    protected String getSetName() {
        return "knownhost_set";
    }

    @Override
    protected KnownHostsDBModel createDbModel(KnownHostFullData item) {
        return new KnownHostsDBModel(item.mHostname, item.mPublicKey);
    }
}
