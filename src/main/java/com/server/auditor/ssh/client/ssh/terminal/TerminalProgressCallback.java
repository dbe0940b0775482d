/*
 * Turns a choice made in a ChoiceDialog into a snippet run: the chosen index goes to the
 * completion listener's runSnippet together with the text and session captured at creation. The
 * same text and session are reused for every choice the dialog reports.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import com.server.auditor.ssh.client.ssh.terminal.dialogs.ChoiceDialog;

final class TerminalProgressCallback implements ChoiceDialog.OnChoiceListener {
    private final TerminalActivity.CompletionListener owner;

    private final String text;

    private final ActiveSession session;

    private TerminalProgressCallback(TerminalActivity.CompletionListener owner, String text, ActiveSession session) {
        this.owner = owner;
        this.text = text;
        this.session = session;
    }

    public static ChoiceDialog.OnChoiceListener create(TerminalActivity.CompletionListener owner, String text, ActiveSession session) {
        return new TerminalProgressCallback(owner, text, session);
    }

    @Override
    public void onChoice(int i) {
        owner.runSnippet(text, session, i);
    }
}
