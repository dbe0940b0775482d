/*
 * Builds an SSH transport for running commands, an ExecSessionTransport. It uses the inherited
 * URI, authentication, proxy, chaining host and terminal sizes, plus the terminal type and output
 * listener given at construction. Options set through setOptions are copied onto the transport, so
 * they must be set before create. Each create call returns a new transport.
 */
package com.server.auditor.ssh.client.ssh.connection.ssh;

import com.valmenex.terminal.transport.base.BaseTransport;
import com.valmenex.terminal.transport.ssh.ExecSessionTransport;
import com.valmenex.terminal.transport.ssh.exec.CommandTask;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Authentication;
import com.server.auditor.ssh.client.ssh.connection.types.ssh.base.AbstractConnectionParams;

import java.net.URI;

public class SshConnectionProvider extends AbstractConnectionParams {

    /**
     * Handed to every transport this provider builds, so one listener receives output from all of
     * them.
     */
    private CommandTask.OutputListener callback;
    private String terminalType;
    private boolean compression;
    private boolean forwardAgent;

    public SshConnectionProvider(URI uri, Authentication authentication, String terminalType, CommandTask.OutputListener callback) {
        super(uri, authentication);
        this.terminalType = terminalType;
        this.callback = callback;
    }

    @Override
    public BaseTransport create() {
        return createSshConnection();
    }

    /**
     * Both flags default to false until this is called.
     */
    public void setOptions(boolean compression, boolean forwardAgent) {
        this.compression = compression;
        this.forwardAgent = forwardAgent;
    }

    public ExecSessionTransport createSshConnection() {
        ExecSessionTransport connection;
        // Key and PasswordAndKey supply the stored key's three fields; any other type passes null
        // for them. The password goes in either way.
        switch (authentication.getType()) {
            case Key:
            case PasswordAndKey:
                SshKeyDBModel sshKey = authentication.getSshKey();
                connection = new ExecSessionTransport(uri.getHost(), uri.getPort(),
                        authentication.getUsername(),
                        authentication.getPassword(),
                        sshKey.getPublicKey(),
                        sshKey.getPassphrase(),
                        sshKey.getPrivateKey(),
                        proxy == null ? null : proxy.toJTEModel(),
                        chainingHost == null ? null : chainingHost.toJTEModel(),
                        session,
                        columns, rows, historySize, terminalType, callback);
                break;
            default:
                connection = new ExecSessionTransport(uri.getHost(), uri.getPort(),
                        authentication.getUsername(),
                        authentication.getPassword(),
                        null,
                        null,
                        null,
                        proxy == null ? null : proxy.toJTEModel(),
                        chainingHost == null ? null : chainingHost.toJTEModel(),
                        session,
                        columns, rows, historySize, terminalType, callback);
                break;
        }
        // The known hosts file is attached before options, and nothing here connects; connecting
        // is left to the caller.
        connection.setKnownHostsFile(AppComponent.getInstance().getKnownHostsFile());
        // compression and forwardAgent are read at this point, so a later setOptions call does not
        // change this transport.
        connection.setOptions(compression, forwardAgent);
        return connection;
    }
}
