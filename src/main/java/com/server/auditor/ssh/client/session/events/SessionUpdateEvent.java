package com.server.auditor.ssh.client.session.events;

/**
 * Posted when the set of active sessions changed.
 */
public class SessionUpdateEvent {
}
