package com.server.auditor.ssh.client.session.events;

/**
 * A log line of a terminal session.
 */
public class SessionLogEvent {
    /**
     * One line of the log per event.
     */
    public final String message;

    public SessionLogEvent(String message) {
        this.message = message;
    }
}
