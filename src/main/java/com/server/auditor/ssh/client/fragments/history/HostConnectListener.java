/*
 * Connect callback handed to TerminalLauncher by HistoryDetailsFragment.connectHost. Once a
 * session opens, it refreshes the fragment's view model from that session and switches the
 * fragment's connectionId to the session id, so later events match it.
 */
package com.server.auditor.ssh.client.fragments.history;

import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.ssh.ConnectCallback;

final class HostConnectListener implements ConnectCallback {

    private final HistoryDetailsFragment host;

    private HostConnectListener(HistoryDetailsFragment host) {
        this.host = host;
    }

    public static ConnectCallback create(HistoryDetailsFragment host) {
        return new HostConnectListener(host);
    }

    @Override
    public void onConnected(int sessionId) {
        // When the fragment has no view model, nothing is updated and connectionId keeps its old
        // value.
        if (host.viewModel != null) {
            host.viewModel.update(SessionManager.getInstance().getActiveConnection(sessionId));
            host.setConnectionId(sessionId);
        }
    }
}
