/*
 * Runnable that calls refreshTerminal on the activity when run, exactly as TerminalRefreshRunnable
 * does; instances come from create.
 */
package com.server.auditor.ssh.client.ssh.terminal;

final class TerminalRepaintRunnable implements Runnable {
    private final TerminalActivity activity;

    private TerminalRepaintRunnable(TerminalActivity terminalActivity) {
        this.activity = terminalActivity;
    }

    public static Runnable create(TerminalActivity terminalActivity) {
        return new TerminalRepaintRunnable(terminalActivity);
    }

    @Override
    public void run() {
        activity.refreshTerminal();
    }
}
