/*
 * Carries out ConnectionListener events for the active connections screens using TerminalLauncher
 * and SessionManager. Session ids arrive as longs and are cast to int. The callback fires only
 * after sessions are added or closed, not after opening or editing.
 */
package com.server.auditor.ssh.client.fragments.terminals;

import android.content.Context;

import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.interfaces.ConnectionSelectionListener;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;

/**
 * Actions on the items of the active connections screens: open the session in the terminal,
 * duplicate it, edit its connection, or close sessions. After each change the screen is told
 * through Callback2 to reload.
 */
public class ConnectionActions implements ConnectionListener {

    public interface Callback2 {
        void onActionDone();
    }

    private final Context context;
    private final Callback2 callback;
    private final ConnectionSelectionListener hostActions;

    public ConnectionActions(Context context, Callback2 callback, ConnectionSelectionListener hostActions) {
        this.context = context;
        this.callback = callback;
        this.hostActions = hostActions;
    }

    @Override
    public void onItemRemoved(long id) {
        // Opens the session with this id in the terminal rather than removing anything.
        TerminalLauncher.openHistorySession(context, (int) id);
    }

    @Override
    public void onItemsRemoved(long[] ids) {
        for (long id : ids) {
            // Each id's session is closed before the screen is told once to reload.
            SessionManager.getInstance().closeTerminalSession((int) id, true);
        }
        callback.onActionDone();
    }

    @Override
    public void onConnectionAdded(Connection connection) {
        // Connects with a clone of the connection, so the new session does not share the object of
        // the one it duplicates.
        TerminalLauncher.connectWithoutCallback(context, connection.cloneConnection());
        callback.onActionDone();
    }

    @Override
    public void onConnectionMoved(Connection connection, long id) {
        // Opens the session with the connection's own id.
        TerminalLauncher.openHistorySession(context, (int) connection.getId());
    }

    @Override
    public void onConnectionEdited(Connection connection) {
        // Editing is handed to the host actions as a long click on the connection.
        hostActions.onConnectionLongClick(connection);
    }

    @Override
    public void onConnectionDeleted(Connection connection) {
        SessionManager.getInstance().closeTerminalSession((int) connection.getId(), true);
        callback.onActionDone();
    }
}
