/*
 * Runnable that moves focus to the terminal through the activity's focusTerminal each time it
 * runs; create is the only way to build one.
 */
package com.server.auditor.ssh.client.ssh.terminal;

final class TerminalDelayedRunnable implements Runnable {
    private final TerminalActivity activity;

    private TerminalDelayedRunnable(TerminalActivity terminalActivity) {
        this.activity = terminalActivity;
    }

    public static Runnable create(TerminalActivity terminalActivity) {
        return new TerminalDelayedRunnable(terminalActivity);
    }

    @Override
    public void run() {
        activity.focusTerminal();
    }
}
