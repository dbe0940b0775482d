/*
 * Maps ConnectionListener callbacks for host items onto terminal launches, host deletion, a
 * group-change callback and analytics events. onConnectionDeleted forwards the entity to
 * connectionManager.onConnectionSelected, and onItemRemoved loads the host and passes it to the
 * abstract showHost. Callers report the new current group to the GroupChangeCallback, with null
 * meaning no group.
 */
package com.server.auditor.ssh.client.fragments.hosts;

import android.content.Context;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.interfaces.ConnectionSelectionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.analytics.events.HostEvents;
import com.server.auditor.ssh.client.hostconfig.HostPersister;

public abstract class HostSelectionListener implements ConnectionListener {
    private final ConnectionSelectionListener connectionManager;
    private final GroupChangeCallback pathView;
    private final HostsFragment fragment;
    private final HostPersister hostController;
    private HostsDBAdapter hostsAdapter;
    private Context context;

    public HostSelectionListener(Context context, GroupChangeCallback pathView, HostPersister hostPersister,
                                 ConnectionSelectionListener connectionManager, HostsDBAdapter adapter, HostsFragment fragment) {
        this.context = context;
        this.pathView = pathView;
        hostController = hostPersister;
        this.connectionManager = connectionManager;
        hostsAdapter = adapter;
        this.fragment = fragment;
    }

    @Override
    public void onConnectionAdded(Connection entity) {
        // Starts a terminal session for the entity, then tells the path callback to go back to no
        // group.
        TerminalLauncher.connectWithoutCallback(context, entity);
        pathView.onGroupChanged(null);
    }

    @Override
    public void onConnectionMoved(Connection entity, long groupId) {
        // A null entity means only the group changed, so the callback receives that group.
        // Otherwise the host is connected or its open session focused, the path is reset, and the
        // session start and the time to the first connection are recorded.
        if (entity == null) {
            pathView.onGroupChanged(groupId);
        } else {
            TerminalLauncher.connectOrFocus(context, entity);
            pathView.onGroupChanged(null);
            HostEvents.trackSessionStarted(fragment);
            HostEvents.trackTimeBeforeConnectedToFirstHost(groupId);
        }
    }

    @Override
    public void onConnectionEdited(Connection entity) {

    }

    @Override
    public void onConnectionDeleted(Connection entity) {
        connectionManager.onConnectionSelected(entity);
    }

    @Override
    public void onItemRemoved(long id) {
        showHost(id, hostsAdapter.getApplicationModel(id));
    }

    @Override
    public void onItemsRemoved(long[] identifiers) {
        // Entries of -1 are placeholders for selected groups and are skipped, and each real id is
        // narrowed to int for the persister. After the deletions the path is reset and a full sync
        // is started.
        for (long id : identifiers) {
            if (id != -1) {
                hostController.deleteHost((int) id);
            }
        }
        pathView.onGroupChanged(null);

        AppComponent.getInstance().getSyncServiceHelper().startFullSync();
    }

    public abstract void showHost(long id, Host host);

    public interface GroupChangeCallback {
        void onGroupChanged(Long groupId);
    }
}
