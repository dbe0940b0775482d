/*
 * Builds the interactive SSH shell transport, a ShellSessionTransport returned as a
 * TerminalTransport. Callers set environment, keep-alive and options through the setters, then
 * call create. Create picks key material by authentication type, builds the transport with the
 * inherited connection fields and copies each setting onto it. Settings changed after create do
 * not reach a transport already built.
 */
package com.server.auditor.ssh.client.ssh.connection.ssh;

import com.valmenex.terminal.transport.base.BaseTransport;
import com.valmenex.terminal.transport.base.TerminalTransport;
import com.valmenex.terminal.transport.ssh.ShellSessionTransport;
import com.valmenex.terminal.transport.ssh.client.model.CompressionLevel;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Authentication;
import com.server.auditor.ssh.client.ssh.connection.types.ssh.base.AbstractConnectionParams;

import java.net.URI;
import java.util.Map;

public final class SshSettingsProvider extends AbstractConnectionParams {

    /**
     * Stays null until setEnvironment is called; create passes this same map reference to the
     * transport and does not copy it.
     */
    private Map<String, String> environment;
    private boolean forwardAgent;
    private boolean keepAlive;
    private boolean compression;

    public SshSettingsProvider(URI uri, Authentication authentication) {
        super(uri, authentication);
    }

    @Override
    public BaseTransport create() {
        return createSshConnection();
    }

    public void setEnvironment(Map<String, String> variables) {
        environment = variables;
    }

    /**
     * Becomes the transport's auto-reconnect flag; false until set.
     */
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Both default to false; create passes them to setForwarding together.
     */
    public void setOptions(boolean compression, boolean forwardAgent) {
        this.compression = compression;
        this.forwardAgent = forwardAgent;
    }

    public TerminalTransport createSshConnection() {
        ShellSessionTransport connection;
        // Key and PasswordAndKey send the stored key's public key, passphrase and private key, so
        // those types need a non-null key; other types send null in all three places.
        switch (authentication.getType()) {
            case Key:
            case PasswordAndKey:
                SshKeyDBModel sshKey = authentication.getSshKey();
                connection = new ShellSessionTransport(uri.getHost(), uri.getPort(),
                        authentication.getUsername(),
                        authentication.getPassword(),
                        sshKey.getPublicKey(),
                        sshKey.getPassphrase(),
                        sshKey.getPrivateKey(),
                        proxy == null ? null : proxy.toJTEModel(),
                        chainingHost == null ? null : chainingHost.toJTEModel(),
                        session,
                        columns, rows, historySize);
                break;
            default:
                connection = new ShellSessionTransport(uri.getHost(), uri.getPort(),
                        authentication.getUsername(),
                        authentication.getPassword(),
                        null,
                        null,
                        null,
                        proxy == null ? null : proxy.toJTEModel(),
                        chainingHost == null ? null : chainingHost.toJTEModel(),
                        session,
                        columns, rows, historySize);
                break;
        }
        // Configure comes before the known hosts file, as in the SFTP provider.
        connection.configure(CompressionLevel.of(portNumber));
        connection.setKnownHostsFile(AppComponent.getInstance().getKnownHostsFile());
        // Reconnect, forwarding and environment are set last; the session starts the transport.
        connection.setAutoReconnect(keepAlive);
        // The two flags keep the order compression then forwardAgent, the same order setOptions
        // takes them in.
        connection.setForwarding(compression, forwardAgent);
        connection.setEnvironment(environment);
        return connection;
    }
}
