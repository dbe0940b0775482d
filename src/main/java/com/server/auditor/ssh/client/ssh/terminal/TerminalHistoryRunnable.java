/*
 * Runnable that hands one completion Candidate, fixed at creation, to the completion listener's
 * acceptCandidate. Running it twice passes the same candidate twice.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import com.valmenex.terminal.session.Candidate;

final class TerminalHistoryRunnable implements Runnable {
    private final TerminalActivity.CompletionListener owner;

    private final Candidate buffer;

    private TerminalHistoryRunnable(TerminalActivity.CompletionListener owner, Candidate buffer) {
        this.owner = owner;
        this.buffer = buffer;
    }

    public static Runnable create(TerminalActivity.CompletionListener owner, Candidate buffer) {
        return new TerminalHistoryRunnable(owner, buffer);
    }

    @Override
    public void run() {
        owner.acceptCandidate(buffer);
    }
}
