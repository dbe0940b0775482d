/*
 * Builds a Telnet transport from a host, a port held as text, optional identity credentials and a
 * terminal type. create delegates to createConnection, which makes a new transport on every call.
 */
package com.server.auditor.ssh.client.ssh.connection.types.telnet;

import com.valmenex.terminal.transport.base.BaseTransport;
import com.valmenex.terminal.transport.base.TerminalTransport;
import com.valmenex.terminal.transport.model.ConnectionType;
import com.valmenex.terminal.transport.telnet.TelnetTransport;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.ssh.connection.base.ConnectionFactory;

public class TelnetConnectionFactory implements ConnectionFactory {

    private String host;
    private String port;
    private String username;
    private String password;
    private String terminalType;

    public TelnetConnectionFactory(String host, String port, Identity identity, String terminalType) {
        this.host = host;
        this.port = port;
        // With a null identity, username and password stay null and are passed to the transport
        // that way.
        if (identity != null) {
            username = identity.getUsername();
            password = identity.getPassword();
        }
        this.terminalType = terminalType;
    }

    @Override
    public BaseTransport create() {
        return createConnection();
    }

    public TerminalTransport createConnection() {
        // The port string is parsed on each call, so a value such as "23a" throws
        // NumberFormatException here, not in the constructor.
        return new TelnetTransport(ConnectionType.Telnet, host, Integer.parseInt(port), username, password, terminalType);
    }

}
