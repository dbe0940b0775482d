package com.server.auditor.ssh.client.ssh.connection.terminal;

import com.server.auditor.ssh.client.session.service.SessionEventListener;
import com.server.auditor.ssh.client.ssh.connection.base.AbstractConnectionFactory;
import com.server.auditor.ssh.client.ssh.connection.base.ConnectionFactory;
import com.valmenex.terminal.session2.SshExecSession;
import com.valmenex.terminal.transport.ssh.ExecSessionTransport;

/**
 * Builds an exec session that runs one command over SSH. Exec sessions are not registered with
 * the session listener, so they all share id 0.
 */
public final class SshTerminalSessionFactory extends AbstractConnectionFactory<SshExecSession, ExecSessionTransport> {

    public SshTerminalSessionFactory(SessionEventListener sessionService, ConnectionFactory<ExecSessionTransport> provider) {
        // 0 is the id that every exec session built here gets.
        super(0, sessionService, provider);
    }

    @Override
    protected SshExecSession createConnection(long id, SessionEventListener sessionService, ConnectionFactory<ExecSessionTransport> provider) {
        return new SshExecSession(provider.create());
    }
}
