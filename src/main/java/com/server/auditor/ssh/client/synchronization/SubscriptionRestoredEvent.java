package com.server.auditor.ssh.client.synchronization;

/**
 * Posted on the event bus when the server accepted a subscription restore.
 */
public class SubscriptionRestoredEvent {
}
