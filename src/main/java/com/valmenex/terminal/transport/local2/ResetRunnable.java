/*
 * Posted by the watchdog task to the owner's Handler; it calls the owner's notifyStopped, which
 * passes the stop on to the DataListener.
 */
package com.valmenex.terminal.transport.local2;

final class ResetRunnable implements Runnable {
    public static Runnable create(WatchdogTask owner) {
        return new ResetRunnable(owner);
    }

    private final WatchdogTask task;

    private ResetRunnable(WatchdogTask watchdogTask) {
        this.task = watchdogTask;
    }

    @Override
    public void run() {
        task.owner.notifyStopped();
    }
}
