/*
 * Receives list actions for known hosts and forwards them. Moves and edits go to the owning screen
 * through the KnownHostsActions callbacks. Bulk removal deletes each entry through the API
 * adapter, refreshes the screen, exports the known hosts file and starts a full sync. Both
 * adapters are taken from the application component at construction.
 */
package com.server.auditor.ssh.client.fragments.knownhosts;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.synchronization.api.adapters.KnownHostsApiAdapter;
import com.server.auditor.ssh.client.util.KnownHostsFileSync;

public class KnownHostsListener implements ConnectionListener {

    /**
     * Callbacks the listener needs from the screen that owns it.
     */
    public interface KnownHostsActions {
        void refresh();

        void onHostChanged(long localId);

        void onConnectionChanged(Connection connection);
    }

    private final KnownHostsActions fragment;
    private KnownHostsDBAdapter knownHostsDbAdapter;
    private KnownHostsApiAdapter knownHostsApiAdapter;

    public KnownHostsListener(KnownHostsActions fragment) {
        this.fragment = fragment;
        knownHostsDbAdapter = AppComponent.getInstance().getKnownHostsDBAdapter();
        knownHostsApiAdapter = AppComponent.getInstance().getKnownHostsApiAdapter();
    }

    @Override
    public void onItemRemoved(long localId) {
    }

    @Override
    public void onConnectionAdded(Connection connection) {
    }

    @Override
    public void onConnectionMoved(Connection connection, long localId) {
        fragment.onHostChanged(localId);
    }

    @Override
    public void onItemsRemoved(long[] localIds) {
        // Unlike the identity handler, no id is skipped here; each one is looked up and passed to
        // deleteItem.
        for (long localId : localIds) {
            KnownHostsDBModel dbModel = knownHostsDbAdapter.getItemByLocalId(localId);
            knownHostsApiAdapter.deleteItem(dbModel);
        }
        fragment.refresh();
        // The export and the sync each run once, after all deletions have been issued.
        KnownHostsFileSync.exportKnownHostsToFile();
        AppComponent.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onConnectionEdited(Connection connection) {
        fragment.onConnectionChanged(connection);
    }

    @Override
    public void onConnectionDeleted(Connection connection) {

    }
}
