package com.server.auditor.ssh.client.ssh.terminal;

import com.valmenex.terminal.session.SuggestionBatch;

/**
 * Captures the suggestion batch and the session at creation time, so that the owner's accessor
 * receives those same values when this runs.
 */
final class TerminalTransferRunnable implements Runnable {
    private final TerminalActivity$5 owner;

    private final SuggestionBatch output;

    private final ActiveSession session;

    private TerminalTransferRunnable(TerminalActivity$5 owner, SuggestionBatch output, ActiveSession session) {
        this.owner = owner;
        this.output = output;
        this.session = session;
    }

    public static Runnable create(TerminalActivity$5 owner, SuggestionBatch output, ActiveSession session) {
        return new TerminalTransferRunnable(owner, output, session);
    }

    @Override
    public void run() {
        TerminalActivity$5.access$2100(owner, output, session);
    }
}
