/*
 * Wraps a Pair in a Runnable that, when run, passes it to TerminalSessionManager.processPair.
 */
package com.server.auditor.ssh.client.session.service.connect;

import android.util.Pair;

final class PairRunnable implements Runnable {

    private final Pair pair;

    private PairRunnable(Pair pair) {
        this.pair = pair;
    }

    public static Runnable create(Pair pair) {
        return new PairRunnable(pair);
    }

    @Override
    public void run() {
        TerminalSessionManager.processPair(pair);
    }
}
