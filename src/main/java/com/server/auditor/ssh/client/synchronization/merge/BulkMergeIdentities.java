/*
 * Supplies BulkMergeBase with the identity table, the "sshidentity_set" deletion key and a row
 * builder that copies username, password, title and visibility, which merge has already decrypted,
 * and maps the SSH key reference to a local id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;

/**
 * Takes the server's identities in, with their keys.
 */
public class BulkMergeIdentities extends BulkMergeBase<IdentityFullData, IdentityDBModel> {

    @Override
    protected DbAdapterAbstract<IdentityDBModel> getDbAdapter() {
        return AppComponent.getInstance().getIdentityDBAdapter();
    }

    @Override
    protected String getSetName() {
        return "sshidentity_set";
    }

    @Override
    protected IdentityDBModel createDbModel(IdentityFullData item) {
        // The identity is built whatever the key lookup returns, so it is never skipped. With no
        // local columns, an update overwrites every value the model writes.
        return new IdentityDBModel(item.mUsername, item.mPassword, item.mTitle,
                BulkApiAdapter.localId(AppComponent.getInstance().getSshKeyDBAdapter(), item.mSshKeyId),
                item.mIsVisible);
    }
}
