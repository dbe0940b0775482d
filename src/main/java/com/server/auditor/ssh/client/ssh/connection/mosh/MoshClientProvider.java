/*
 * Builds a transport that runs the bundled mosh client binary as a local process. The binary name,
 * host and port become its argument list, and the key and terminfo path go into its environment.
 * Each call returns a new AndroidLocalTerminal typed as MOSH.
 */
package com.server.auditor.ssh.client.ssh.connection.mosh;

import com.valmenex.terminal.transport.base.BaseTransport;
import com.valmenex.terminal.transport.base.TerminalTransport;
import com.valmenex.terminal.transport.model.ConnectionType;
import com.valmenex.terminal.transport.local.android.AndroidLocalTerminal;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.ssh.connection.base.ConnectionFactory;
import com.server.auditor.ssh.client.util.shell.ShellPathProvider;

import java.util.ArrayList;
import java.util.List;

public class MoshClientProvider implements ConnectionFactory {

    private String port;
    private String host;
    private String key;

    public MoshClientProvider(String host, String port, String key) {
        this.host = host;
        this.port = port;
        this.key = key;
    }

    @Override
    public BaseTransport create() {
        return createMoshClient();
    }

    public TerminalTransport createMoshClient() {
        final String MOSH_CLIENT_BIN = "mosh_client_bin";

        List<String> args = new ArrayList<>();
        args.add(MOSH_CLIENT_BIN);
        args.add(host);
        args.add(port);


        List<String> environment = new ArrayList<>();
        // String.format turns a null key into the text null rather than failing, so the variable
        // is always set.
        environment.add(String.format("MOSH_KEY=%s", key));
        environment.add(String.format("TERMINFO=%s", ShellPathProvider.getTerminfoPath()));

        String[] argArray = args.toArray(new String[args.size()]);

        // The executable path joins the binary directory and the name with a slash; a directory of
        // /data/bin gives /data/bin/mosh_client_bin.
        return new AndroidLocalTerminal(ConnectionType.MOSH,
                String.format("%s/%s", ShellPathProvider.getBinaryDirectory(TermiusApplication.getInstance()), MOSH_CLIENT_BIN),
                argArray, environment);
    }
}
