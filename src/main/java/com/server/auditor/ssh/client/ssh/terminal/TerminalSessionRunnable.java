package com.server.auditor.ssh.client.ssh.terminal;

/**
 * Captures the session so the owner's accessor can act on it later, when the runnable is posted.
 */
final class TerminalSessionRunnable implements Runnable {
    private final TerminalActivity$5 owner;

    private final ActiveSession session;

    private TerminalSessionRunnable(TerminalActivity$5 owner, ActiveSession session) {
        this.owner = owner;
        this.session = session;
    }

    public static Runnable create(TerminalActivity$5 owner, ActiveSession session) {
        return new TerminalSessionRunnable(owner, session);
    }

    @Override
    public void run() {
        TerminalActivity$5.access$2300(owner, session);
    }
}
