/*
 * Mutable per-id record kept by the session service; either field stays null until set, since
 * allocateTerminalSession fills only the connection and addTerminalSession only the session.
 */
package com.server.auditor.ssh.client.session.service;

import com.valmenex.terminal.session2.TerminalSession;
import com.server.auditor.ssh.client.models.ActiveConnection;

public class SessionHolder {
    private TerminalSession terminalSession;
    private ActiveConnection activeConnection;

    public TerminalSession getTerminalSession() {
        return terminalSession;
    }

    public void setTerminalSession(TerminalSession terminalSession) {
        this.terminalSession = terminalSession;
    }

    public void setActiveConnection(ActiveConnection activeConnection) {
        this.activeConnection = activeConnection;
    }

    public ActiveConnection getActiveConnection() {
        return activeConnection;
    }
}
