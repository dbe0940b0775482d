package com.server.auditor.ssh.client.session;

/**
 * The prompt queue as the terminal session helper takes it.
 */
public class ConnectionHelper extends SessionRegistry {
}
