/*
 * Supplies the completion controller's pending count by reading the activity's
 * getAutocompleteState on every call, so no value is cached here.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import com.valmenex.terminal.session.CompletionController;

final class TerminalIntProvider implements CompletionController.PendingCounter {
    private final TerminalActivity activity;

    private TerminalIntProvider(TerminalActivity terminalActivity) {
        this.activity = terminalActivity;
    }

    public static CompletionController.PendingCounter create(TerminalActivity terminalActivity) {
        return new TerminalIntProvider(terminalActivity);
    }

    @Override
    public int count() {
        return activity.getAutocompleteState();
    }
}
