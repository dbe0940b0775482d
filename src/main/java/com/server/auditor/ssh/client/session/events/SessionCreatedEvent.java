/*
 * An immutable holder whose four final fields are set once in the constructor and read directly by
 * subscribers. The constructor checks none of them for null, so a subscriber gets the values
 * exactly as they were passed in.
 */
package com.server.auditor.ssh.client.session.events;

import com.server.auditor.ssh.client.models.ActiveConnection;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.session2.types.SessionType;

/**
 * Posted when a session has connected; sessionId is also the id of its active connection.
 */
public class SessionCreatedEvent {
    public final SessionType sessionType;
    public final ActiveConnection connection;
    public final TerminalSession session;
    public final int sessionId;

    public SessionCreatedEvent(SessionType sessionType, ActiveConnection connection,
                               TerminalSession session, int sessionId) {
        this.sessionType = sessionType;
        this.connection = connection;
        this.session = session;
        this.sessionId = sessionId;
    }
}
