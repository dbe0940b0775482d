/*
 * Immutable holder that pairs a terminal session id with its connection and the view that shows
 * it; TerminalTabs builds one for each instantiated page that has a connection, reading all three
 * values from that page's fragment.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.valmenex.terminal.view.TerminalView;

/**
 * One open terminal tab: its session id, its connection and the view that shows it.
 */
public class TerminalTab {
    private final int sessionId;
    private final Connection connection;
    private final TerminalView terminalView;

    /**
     * Stores the given references as they are, with no null checks or copies.
     */
    public TerminalTab(int sessionId, Connection connection, TerminalView terminalView) {
        this.sessionId = sessionId;
        this.connection = connection;
        this.terminalView = terminalView;
    }

    public int getSessionId() {
        return sessionId;
    }

    public Connection getConnection() {
        return connection;
    }

    public TerminalView getTerminalView() {
        return terminalView;
    }
}
