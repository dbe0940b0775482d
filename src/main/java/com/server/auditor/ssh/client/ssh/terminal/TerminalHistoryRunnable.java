package com.server.auditor.ssh.client.ssh.terminal;

import com.valmenex.terminal.session.Candidate;

/**
 * Holds a candidate and hands it to the owner's accessor when it runs.
 */
final class TerminalHistoryRunnable implements Runnable {
    private final TerminalActivity$5 owner;

    private final Candidate buffer;

    private TerminalHistoryRunnable(TerminalActivity$5 owner, Candidate buffer) {
        this.owner = owner;
        this.buffer = buffer;
    }

    public static Runnable create(TerminalActivity$5 owner, Candidate buffer) {
        return new TerminalHistoryRunnable(owner, buffer);
    }

    @Override
    public void run() {
        TerminalActivity$5.access$2200(owner, buffer);
    }
}
