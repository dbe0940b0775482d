/*
 * Base for the terminal-side factories: it holds a connection id, a session listener and a
 * transport provider. Its final create method checks the id, then hands all three to the
 * subclass's createConnection, which builds the session and registers it.
 */
package com.server.auditor.ssh.client.ssh.connection.base;

import com.valmenex.terminal.session2.base.SessionBase;
import com.valmenex.terminal.transport.base.BaseTransport;
import com.server.auditor.ssh.client.session.service.SessionEventListener;

public abstract class AbstractConnectionFactory<T extends SessionBase, C extends BaseTransport> {
    private long connectionId;
    private SessionEventListener sessionService;
    private ConnectionFactory<C> provider;

    protected AbstractConnectionFactory(long id, SessionEventListener sessionService, ConnectionFactory<C> provider) {
        connectionId = id;
        this.sessionService = sessionService;
        this.provider = provider;
    }

    /**
     * A negative id throws IllegalArgumentException before any subclass code runs; zero and
     * positive ids go through.
     */
    public final T create() {
        if (connectionId < 0) {
            throw new IllegalArgumentException("ID of connection can not be less or equals than 0");
        }
        return createConnection(connectionId, sessionService, provider);
    }

    protected abstract T createConnection(long id, SessionEventListener sessionService, ConnectionFactory<C> provider);
}
