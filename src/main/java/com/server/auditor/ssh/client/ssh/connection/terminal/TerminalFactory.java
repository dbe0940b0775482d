/*
 * Builds a background session for port forwarding: create takes a BackgroundTransport from the
 * provider, wraps it in a BackgroundSession and registers it with the listener under the
 * connection id.
 */
package com.server.auditor.ssh.client.ssh.connection.terminal;

import com.valmenex.terminal.session2.BackgroundSession;
import com.valmenex.terminal.session2.base.SessionBase;
import com.valmenex.terminal.transport.base.BackgroundTransport;
import com.server.auditor.ssh.client.session.service.SessionEventListener;
import com.server.auditor.ssh.client.ssh.connection.base.AbstractConnectionFactory;
import com.server.auditor.ssh.client.ssh.connection.base.ConnectionFactory;

public final class TerminalFactory extends AbstractConnectionFactory {

    public TerminalFactory(long id, SessionEventListener sessionService, ConnectionFactory<BackgroundTransport> provider) {
        super(id, sessionService, provider);
    }

    @Override
    protected SessionBase createConnection(long id, SessionEventListener sessionService, ConnectionFactory provider) {
        return createTerminal(id, sessionService, provider);
    }

    /**
     * Unlike the other factories, nothing is set on the transport or session here, so whatever the
     * provider built is registered unchanged.
     */
    protected BackgroundSession createTerminal(long id, SessionEventListener sessionService, ConnectionFactory<BackgroundTransport> provider) {
        BackgroundTransport transport = provider.create();
        BackgroundSession result = new BackgroundSession(transport);
        sessionService.addPortForwardingSession(id, result);
        return result;
    }
}
