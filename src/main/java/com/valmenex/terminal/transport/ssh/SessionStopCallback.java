/*
 * Turns the end of an ExecSessionTransport metadata fetch into a call to that transport's onStop,
 * which asks its close listener, if one is set, to close.
 */
package com.valmenex.terminal.transport.ssh;

import com.valmenex.terminal.transport.ssh.exec.CommandTask;

final class SessionStopCallback implements CommandTask.FinishListener {

    private final ExecSessionTransport transport;

    private SessionStopCallback(ExecSessionTransport transport) {
        this.transport = transport;
    }

    public static CommandTask.FinishListener wrap(ExecSessionTransport transport) {
        return new SessionStopCallback(transport);
    }

    @Override
    public void onFinished() {
        transport.onStop();
    }
}
