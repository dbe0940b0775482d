/*
 * Runnable that calls the activity's refreshTerminal when run, the same call
 * TerminalRepaintRunnable makes.
 */
package com.server.auditor.ssh.client.ssh.terminal;

final class TerminalRefreshRunnable implements Runnable {
    private final TerminalActivity activity;

    private TerminalRefreshRunnable(TerminalActivity terminalActivity) {
        this.activity = terminalActivity;
    }

    public static Runnable create(TerminalActivity terminalActivity) {
        return new TerminalRefreshRunnable(terminalActivity);
    }

    @Override
    public void run() {
        activity.refreshTerminal();
    }
}
