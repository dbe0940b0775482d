/*
 * Turns ConnectionListener callbacks from the history list into actions. Adding a connection opens
 * a terminal, and moving one selects it as a host and records an analytics timing. Editing and
 * deleting forward to the long-click and select methods of ConnectionSelectionListener. Removing
 * several items deletes their local rows, posts a history refresh and starts a history sync.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.content.Context;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.interfaces.ConnectionSelectionListener;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

public class HistoryItemActions implements ConnectionListener {

    private final ConnectionSelectionListener hostActions;
    private final Callbacks listener;
    private final Context context;

    /**
     * Has no methods. An instance is only stored by the constructor.
     */
    public interface Callbacks {
    }

    public HistoryItemActions(Context context, ConnectionSelectionListener hostActions, Callbacks listener) {
        this.context = context;
        this.hostActions = hostActions;
        this.listener = listener;
    }

    @Override
    public void onItemRemoved(long l) {
    }

    private void deleteLocalItem(long l) {
        AppComponent.getInstance().getHistoryApiAdapter().deleteItemByLocalId(l);
    }

    /**
     * Label precedence: a local path gives "Local Connection". Otherwise ssh properties give the
     * key or password label, depending on whether an SSH key is set. Otherwise it stays "Without
     * Config". The timing value is always 0.
     */
    private void trackConnectionStart(Connection connection) {
        String label = "Without Config";
        SshProperties sshProperties = connection.getSshProperties();
        LocalProperties localProperties = connection.getLocalProperties();
        if (localProperties != null && localProperties.getLocalPath() != null) {
            label = "Local Connection";
        } else if (sshProperties != null) {
            label = sshProperties.getSshKey() != null ? "Connection with SSH-key"
                    : "Connection with Password";
        }
        AnalyticsTracker.getInstance().sendTimingLabelled("History", "Start Connection Clicked", label, 0L);
    }

    @Override
    public void onConnectionAdded(Connection connection) {
        TerminalLauncher.connectWithoutCallback(context, connection);
    }

    @Override
    public void onConnectionMoved(Connection connection, long l) {
        // The cast requires the connection to be a UsedHost. Any other Connection subtype throws
        // ClassCastException.
        hostActions.onHostSelected((UsedHost) connection);
        trackConnectionStart(connection);
    }

    @Override
    public void onItemsRemoved(long[] l) {
        // Rows are deleted one at a time by local id, then a single refresh event and a single
        // sync follow. An empty array still posts the refresh and starts the sync.
        for (long id :  l) {
            deleteLocalItem(id);
        }
        EventBusHolder.getEventBus().post(new HistoryRefreshEvent());
        AppComponent.getInstance().getSyncServiceHelper().startHistorySync(null, null);
    }

    @Override
    public void onConnectionEdited(Connection connection) {
        hostActions.onConnectionLongClick(connection);
    }

    @Override
    public void onConnectionDeleted(Connection connection) {
        hostActions.onConnectionSelected(connection);
    }
}
