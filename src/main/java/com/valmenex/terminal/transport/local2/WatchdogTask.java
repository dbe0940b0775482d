package com.valmenex.terminal.transport.local2;

import java.util.TimerTask;

// Once the process is gone, stops its own timer and reports the stop a second later.
class WatchdogTask extends TimerTask {

    final LocalTerminal owner;

    WatchdogTask(LocalTerminal terminal) {
        owner = terminal;
    }

    @Override
    public void run() {
        // The check fires only once stop() has cleared pid or ptyFd, or when launch gave no
        // process.
        if (owner.pid <= 0 || owner.ptyFd == null) {
            cancel();
            if (owner.watchdogTimer != null) {
                owner.watchdogTimer.cancel();
                owner.watchdogTimer.purge();
                owner.watchdogTimer = null;
            }
            // Runs on the handler, one second after the timer has been shut down.
            owner.handler.postDelayed(ResetRunnable.create(this), 1000);
        }
    }

}
