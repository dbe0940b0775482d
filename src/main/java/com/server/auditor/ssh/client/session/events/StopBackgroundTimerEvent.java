package com.server.auditor.ssh.client.session.events;

/**
 * Posted when the app comes back to the foreground, so the background timer stops.
 */
public class StopBackgroundTimerEvent {
}
