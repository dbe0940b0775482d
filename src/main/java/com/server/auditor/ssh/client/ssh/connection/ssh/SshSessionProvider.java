/*
 * Builds an SFTP transport, an SftpSessionTransport returned as a FileSystemTransport, from the
 * inherited URI, authentication, proxy, chaining host and session settings. Key material is chosen
 * by authentication type. The transport is then configured with a compression level and given the
 * known hosts file before it is returned. Each create call builds a new one.
 */
package com.server.auditor.ssh.client.ssh.connection.ssh;

import com.valmenex.terminal.transport.base.BaseTransport;
import com.valmenex.terminal.transport.base.FileSystemTransport;
import com.valmenex.terminal.transport.ssh.SftpSessionTransport;
import com.valmenex.terminal.transport.ssh.client.model.CompressionLevel;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Authentication;
import com.server.auditor.ssh.client.ssh.connection.types.ssh.base.AbstractConnectionParams;

import java.net.URI;

public final class SshSessionProvider extends AbstractConnectionParams {

    /**
     * Takes only the URI and authentication; every other input comes from fields of the inherited
     * base class.
     */
    public SshSessionProvider(URI uri, Authentication authentication) {
        super(uri, authentication);
    }

    @Override
    public BaseTransport create() {
        return createSshSession();
    }

    public FileSystemTransport createSshSession() {
        SftpSessionTransport connection;
        // Key and PasswordAndKey take public key, passphrase and private key from the stored key;
        // other types pass null for each. A key type with no stored key throws
        // NullPointerException on the first getter.
        switch (authentication.getType()) {
            case Key:
            case PasswordAndKey:
                SshKeyDBModel sshKey = authentication.getSshKey();
                connection = new SftpSessionTransport(uri.getHost(), uri.getPort(),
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
                connection = new SftpSessionTransport(uri.getHost(), uri.getPort(),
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
        // Compression level is derived from portNumber, and configure is called before connect so
        // the level takes effect for the connection.
        connection.configure(CompressionLevel.of(portNumber));
        // Host keys are checked against the known hosts file that every SSH transport shares.
        connection.setKnownHostsFile(AppComponent.getInstance().getKnownHostsFile());
        return connection;
    }
}
