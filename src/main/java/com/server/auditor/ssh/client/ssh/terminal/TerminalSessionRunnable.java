/*
 * Runnable that asks the completion listener to hideSuggestions for the one ActiveSession captured
 * at creation, whichever session is active when it actually runs.
 */
package com.server.auditor.ssh.client.ssh.terminal;

final class TerminalSessionRunnable implements Runnable {
    private final TerminalActivity.CompletionListener owner;

    private final ActiveSession session;

    private TerminalSessionRunnable(TerminalActivity.CompletionListener owner, ActiveSession session) {
        this.owner = owner;
        this.session = session;
    }

    public static Runnable create(TerminalActivity.CompletionListener owner, ActiveSession session) {
        return new TerminalSessionRunnable(owner, session);
    }

    @Override
    public void run() {
        owner.hideSuggestions(session);
    }
}
