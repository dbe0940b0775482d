/*
 * Returns a placeholder transport for mosh: each create call builds a new StubTerminal typed as
 * MOSH, taking no host, port or key, unlike the mosh client provider.
 */
package com.server.auditor.ssh.client.ssh.connection.mosh;

import com.valmenex.terminal.transport.core.StubTerminal;
import com.valmenex.terminal.transport.base.BaseTransport;
import com.valmenex.terminal.transport.base.TerminalTransport;
import com.valmenex.terminal.transport.model.ConnectionType;
import com.server.auditor.ssh.client.ssh.connection.base.ConnectionFactory;

public class MoshProvider implements ConnectionFactory {

    @Override
    public BaseTransport create() {
        return createMoshShell();
    }

    public TerminalTransport createMoshShell() {
        return new StubTerminal(ConnectionType.MOSH);
    }
}
