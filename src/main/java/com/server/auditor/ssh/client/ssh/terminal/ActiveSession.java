package com.server.auditor.ssh.client.ssh.terminal;

import com.valmenex.terminal.session.CompletionController;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.view.TerminalView;

/**
 * The terminal session shown in the terminal screen, with its view and the completion controller
 * and listener that serve it.
 */
final class ActiveSession {
    final int sessionId;
    final TerminalSession session;
    final TerminalView view;
    final CompletionController controller;
    /**
     * Not final, unlike the other fields: it is null until it is set, and it can be replaced while
     * the session stays the same.
     */
    TerminalActivity.CompletionListener listener;

    ActiveSession(int sessionId, TerminalSession session, TerminalView view, CompletionController controller) {
        this.sessionId = sessionId;
        this.session = session;
        this.view = view;
        this.controller = controller;
    }
}
