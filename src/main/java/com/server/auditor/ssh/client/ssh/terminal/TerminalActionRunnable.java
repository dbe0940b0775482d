/*
 * Runnable that asks the activity to refreshTabs when run, so the tab refresh can be scheduled
 * like any other Runnable.
 */
package com.server.auditor.ssh.client.ssh.terminal;

final class TerminalActionRunnable implements Runnable {
    private final TerminalActivity activity;

    private TerminalActionRunnable(TerminalActivity terminalActivity) {
        this.activity = terminalActivity;
    }

    public static Runnable create(TerminalActivity terminalActivity) {
        return new TerminalActionRunnable(terminalActivity);
    }

    @Override
    public void run() {
        activity.refreshTabs();
    }
}
