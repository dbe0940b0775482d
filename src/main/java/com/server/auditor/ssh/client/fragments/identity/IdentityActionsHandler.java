/*
 * Bridges identity list actions to data operations. Single-item callbacks look an identity up in
 * the local database and pass it to the subclass through handleIdentity. Bulk removal deletes each
 * item through the API adapter, then posts a list-updated event on the event bus and starts a full
 * sync. The added, edited and deleted connection callbacks do nothing.
 */
package com.server.auditor.ssh.client.fragments.identity;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;
import com.server.auditor.ssh.client.util.EventBusHolder;

public abstract class IdentityActionsHandler implements ConnectionListener {

    private IdentityApiAdapter identityApiAdapter;
    private IdentityDBAdapter identityDbAdapter;

    protected IdentityActionsHandler(
            IdentityApiAdapter identityApiAdapter,
            IdentityDBAdapter identityDbAdapter) {
        this.identityApiAdapter = identityApiAdapter;
        this.identityDbAdapter = identityDbAdapter;
    }

    /**
     * Receives the id used for the lookup together with whatever identity the DB adapter returned
     * for it; the subclass decides what follows.
     */
    public abstract void handleIdentity(long localId, Identity identity);

    @Override
    public void onItemRemoved(long localId) {
        Identity identity = identityDbAdapter.getApplicationModel(localId);
        handleIdentity(localId, identity);
    }

    @Override
    public void onConnectionAdded(Connection connection) {

    }

    @Override
    public void onConnectionMoved(Connection connection, long groupId) {
        // The group id serves as the identity lookup key and is passed on as the local id.
        Identity identity = identityDbAdapter.getApplicationModel(groupId);
        handleIdentity(groupId, identity);
    }

    @Override
    public void onItemsRemoved(long[] localIds) {
        for (long localId : localIds) {
            // -1 marks an item without a local id
            if (localId == -1) {
                continue;
            }
            identityApiAdapter.deleteItem(identityDbAdapter.getItemByLocalId(localId));
        }
        // Posted once after the loop, so the list refreshes a single time even when every id was
        // skipped.
        EventBusHolder.getEventBus().post(new IdentityListFragment.ListUpdatedEvent());
        AppComponent.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onConnectionEdited(Connection connection) {

    }

    @Override
    public void onConnectionDeleted(Connection connection) {

    }
}
