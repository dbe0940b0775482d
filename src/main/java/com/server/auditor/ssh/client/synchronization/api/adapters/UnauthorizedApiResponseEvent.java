package com.server.auditor.ssh.client.synchronization.api.adapters;

/**
 * Posted on the event bus when the server answers 401 to an authorized request.
 */
public class UnauthorizedApiResponseEvent {
}
