package com.server.auditor.ssh.client.session.events;

import com.valmenex.terminal.session2.types.SessionType;

/**
 * Posted when a session of the given type and connection id has ended.
 */
public class SessionDisconnectedEvent {
    public final SessionType type;
    /**
     * The id of the connection whose session ended.
     */
    public final int connectionId;

    public SessionDisconnectedEvent(SessionType type, int connectionId) {
        this.type = type;
        this.connectionId = connectionId;
    }
}
