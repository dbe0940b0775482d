/*
 * Runnable that delivers a SuggestionBatch to the completion listener's showSuggestions together
 * with the session it belongs to. Both are fixed at creation, so the batch shown is the one
 * captured then, wherever and whenever the Runnable is later run.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import com.valmenex.terminal.session.SuggestionBatch;

final class TerminalTransferRunnable implements Runnable {
    private final TerminalActivity.CompletionListener owner;

    private final SuggestionBatch output;

    private final ActiveSession session;

    private TerminalTransferRunnable(TerminalActivity.CompletionListener owner, SuggestionBatch output, ActiveSession session) {
        this.owner = owner;
        this.output = output;
        this.session = session;
    }

    public static Runnable create(TerminalActivity.CompletionListener owner, SuggestionBatch output, ActiveSession session) {
        return new TerminalTransferRunnable(owner, output, session);
    }

    @Override
    public void run() {
        owner.showSuggestions(output, session);
    }
}
