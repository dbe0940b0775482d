/*
 * Adapts the clipboard helper's completion callback to the activity, calling onClipboardActionDone
 * each time the helper reports that a paste, copy, search or type-out action has ended.
 */
package com.server.auditor.ssh.client.ssh.terminal;

final class TerminalActionCallback implements TerminalClipboardHelper.ClipboardActionCallback {
    private final TerminalActivity activity;

    private TerminalActionCallback(TerminalActivity terminalActivity) {
        this.activity = terminalActivity;
    }

    public static TerminalClipboardHelper.ClipboardActionCallback create(TerminalActivity terminalActivity) {
        return new TerminalActionCallback(terminalActivity);
    }

    @Override
    public void onDone() {
        activity.onClipboardActionDone();
    }
}
