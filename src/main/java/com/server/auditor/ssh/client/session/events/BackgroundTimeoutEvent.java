package com.server.auditor.ssh.client.session.events;

/**
 * Posted when the app goes to the background: sessions are closed after timeout ms, never when it
 * is negative.
 */
public class BackgroundTimeoutEvent {
    /**
     * In milliseconds; a negative value means sessions are never closed.
     */
    public final long timeout;

    public BackgroundTimeoutEvent(long timeout) {
        this.timeout = timeout;
    }
}
