/*
 * Blocks its thread until the owner's process exits, then posts an empty message to the owner's
 * Handler, which calls stop.
 */
package com.valmenex.terminal.transport.local2;

import com.valmenex.terminal.transport.local.shell.PtyProcessHelper;

final class WaitRunnable implements Runnable {
    public static Runnable create(LocalTerminal owner) {
        return new WaitRunnable(owner);
    }

    private final LocalTerminal owner;

    private WaitRunnable(LocalTerminal owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // pid is read only when the thread runs, so it must start after start() has set it.
        PtyProcessHelper.waitFor(owner.pid);
        owner.handler.sendEmptyMessage(0);
    }
}
