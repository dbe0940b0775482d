/*
 * Builds a file-system session. It takes a transport from the provider, wraps it in a
 * FileSystemSession, sets its progress to the connection id and registers it with the listener as
 * an SFTP session under that id.
 */
package com.server.auditor.ssh.client.ssh.connection.terminal;

import com.valmenex.terminal.session2.FileSystemSession;
import com.valmenex.terminal.session2.base.SessionBase;
import com.valmenex.terminal.transport.base.FileSystemTransport;
import com.server.auditor.ssh.client.session.service.SessionEventListener;
import com.server.auditor.ssh.client.ssh.connection.base.AbstractConnectionFactory;
import com.server.auditor.ssh.client.ssh.connection.base.ConnectionFactory;

public final class ShellFactory extends AbstractConnectionFactory {

    public ShellFactory(long id, SessionEventListener sessionService, ConnectionFactory<FileSystemTransport> provider) {
        super(id, sessionService, provider);
    }

    @Override
    protected SessionBase createConnection(long id, SessionEventListener sessionService, ConnectionFactory provider) {
        return createTerminal(id, sessionService, provider);
    }

    protected FileSystemSession createTerminal(long id, SessionEventListener sessionService, ConnectionFactory<FileSystemTransport> provider) {
        FileSystemTransport transport = provider.create();
        FileSystemSession result = new FileSystemSession(transport);
        result.setProgress(id);
        sessionService.addSftpSession(id, result);
        return result;
    }
}
