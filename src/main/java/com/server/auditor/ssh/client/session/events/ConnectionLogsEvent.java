package com.server.auditor.ssh.client.session.events;

/**
 * A line of the connection log of the session being opened.
 */
public class ConnectionLogsEvent {
    /**
     * One line of the log per event.
     */
    public final String log;

    public ConnectionLogsEvent(String log) {
        this.log = log;
    }
}
