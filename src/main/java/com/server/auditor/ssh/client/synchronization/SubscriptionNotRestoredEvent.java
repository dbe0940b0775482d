package com.server.auditor.ssh.client.synchronization;

/**
 * Posted on the event bus when the server refused a subscription restore or none could be sent.
 */
public class SubscriptionNotRestoredEvent {
}
