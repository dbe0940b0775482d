package com.server.auditor.ssh.client.ssh.connection.base;

import com.valmenex.terminal.transport.base.BaseTransport;

/**
 * Builds a new transport of type T on each call.
 */
public interface ConnectionFactory<T extends BaseTransport> {
    /**
     * SshTerminalSessionFactory hands each result straight to one new session, so no transport is
     * shared.
     */
    T create();
}
