/*
 * Builds the SSH transport for a port-forwarding connection from the inherited URI, authentication
 * and session settings. The caller sets the forwarding rule first and then calls create. Create
 * picks key material by authentication type, builds a PortForwardTransport, and attaches the rule
 * and the known hosts file before returning it.
 */
package com.server.auditor.ssh.client.ssh.connection.ssh;

import com.valmenex.terminal.transport.base.BackgroundTransport;
import com.valmenex.terminal.transport.base.BaseTransport;
import com.valmenex.terminal.transport.ssh.PortForwardTransport;
import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Authentication;
import com.server.auditor.ssh.client.ssh.connection.types.ssh.base.AbstractConnectionParams;

import java.net.URI;

public final class PortForwardProvider extends AbstractConnectionParams {

    private IPFRule portForwardRule;

    public PortForwardProvider(URI uri, Authentication authentication) {
        super(uri, authentication);
    }

    @Override
    public BaseTransport create() {
        return createPortForwardConnection();
    }

    /**
     * Must be called before create; otherwise create hands a null rule to setRule.
     */
    public void setPortForwardRule(IPFRule portForwardRule) {
        this.portForwardRule = portForwardRule;
    }

    public BackgroundTransport createPortForwardConnection() {
        PortForwardTransport connection;
        // Key and PasswordAndKey pass the stored key's public key, passphrase and private key;
        // every other type passes null for all three. The password is passed in both branches.
        switch (authentication.getType()) {
            case Key:
            case PasswordAndKey:
                // For the key types, a null key from getSshKey makes the next call throw
                // NullPointerException.
                SshKeyDBModel sshKey = authentication.getSshKey();
                connection = new PortForwardTransport(uri.getHost(), uri.getPort(),
                        authentication.getUsername(),
                        authentication.getPassword(),
                        sshKey.getPublicKey(),
                        sshKey.getPassphrase(),
                        sshKey.getPrivateKey(),
                        session,
                        columns, rows, historySize);
                break;
            default:
                // Unlike the shell and SFTP providers, no proxy or chaining host is given here.
                connection = new PortForwardTransport(uri.getHost(), uri.getPort(),
                        authentication.getUsername(),
                        authentication.getPassword(),
                        null,
                        null,
                        null,
                        session,
                        columns, rows, historySize);
                break;
        }
        // The rule is set before the known hosts file, which every SSH transport shares.
        connection.setRule(portForwardRule);
        connection.setKnownHostsFile(AppComponent.getInstance().getKnownHostsFile());
        return connection;
    }
}
