/*
 * Builds on SwitchViewFragment to list open terminal sessions held in its own list. Taps, edits
 * and closes are passed to a ConnectionActions object, which also serves as the item click
 * handler. Selected items are turned into session ids through the ActiveConnectionAdapter by
 * position. The options menu adds a close-all entry that goes straight to SessionManager.
 */
package com.server.auditor.ssh.client.fragments.terminals;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid2.ActiveConnectionAdapter;
import com.server.auditor.ssh.client.fragments.containers.EmptyViewStrings;
import com.server.auditor.ssh.client.fragments.containers.SwitchViewFragment;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of open terminal sessions, as a list or a grid of previews: a tap opens the session,
 * a selected session can be edited, selected sessions closed, and the menu closes them all.
 */
public class BaseConnectionsFragment extends SwitchViewFragment {

    /**
     * Menu id for the close-all entry added in onCreateOptionsMenu.
     */
    static final int MENU_CLOSE_ALL = 1;

    protected ConnectionActions connectionActions;
    /**
     * A private copy: setConnections clears it and copies the given list in.
     */
    protected final List<ActiveConnection> connections = new ArrayList<>();

    public void setConnectionActions(ConnectionActions connectionActions) {
        this.connectionActions = connectionActions;
        // The same object handles item clicks and the contextual actions below.
        setItemClickHandler(connectionActions);
    }

    public void setConnections(List<ActiveConnection> connections) {
        this.connections.clear();
        this.connections.addAll(connections);
        setEmptyState(false);
    }

    protected ActiveConnection getConnectionAt(int position) {
        // The adapter must be an ActiveConnectionAdapter, or this cast throws.
        return ((ActiveConnectionAdapter) getAdapter()).getConnection(position);
    }

    @Override
    public int getTitleResId() {
        return R.string.active_connections_title;
    }

    @Override
    protected void configureEmptyStrings(EmptyViewStrings emptyStrings) {
        emptyStrings.setTitleRes(R.string.no_active_connections);
        emptyStrings.setHintRes(R.string.no_active_connections_hint);
        emptyStrings.setImageRes(R.drawable.empty_hosts);
    }

    @Override
    public int getActionMenuRes() {
        return R.menu.active_connections_contextual_menu;
    }

    @Override
    public void onPageSelected(int position) {
        ActiveConnection connection = getConnectionAt(position);
        if (connection != null && connectionActions != null) {
            // ConnectionActions.onItemRemoved opens the session in the terminal, so selecting a
            // page opens that session.
            connectionActions.onItemRemoved(connection.getId());
        }
    }

    /**
     * Closes the sessions of the selected items; item ids are adapter positions.
     */
    @Override
    public void deleteSelected() {
        long[] positions = getSelectedIds();
        if (positions == null || connectionActions == null) {
            return;
        }
        // Positions with no connection are skipped. The remaining ids are then copied into a
        // primitive array for onItemsRemoved.
        List<Long> ids = new ArrayList<>();
        for (long position : positions) {
            ActiveConnection connection = getConnectionAt((int) position);
            if (connection != null) {
                ids.add(connection.getId());
            }
        }
        long[] sessionIds = new long[ids.size()];
        for (int i = 0; i < sessionIds.length; i++) {
            sessionIds[i] = ids.get(i);
        }
        connectionActions.onItemsRemoved(sessionIds);
    }

    @Override
    public void editSelected() {
        long[] positions = getSelectedIds();
        // Editing applies only when exactly one item is selected.
        if (positions != null && positions.length == 1 && connectionActions != null) {
            ActiveConnection connection = getConnectionAt((int) positions[0]);
            if (connection != null) {
                connectionActions.onConnectionEdited(connection);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, MENU_CLOSE_ALL, Menu.NONE, R.string.close_all);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CLOSE_ALL) {
            // Closes all sessions through SessionManager without calling connectionActions.
            SessionManager.getInstance().closeAllTerminalSessions();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
