/*
 * Writes credentials entered for a live connection back to stored data. updatePassword and
 * updateUsername both go through saveCredentials, which loads the host by the connection's host
 * id, merges the new value into the connection's SSH identity, sets those SSH properties on the
 * host and saves it through HostPersister. updatePassword also hands the changed connection to
 * SessionManager when it belongs to a session. updateKeyPassphrase skips the host and rewrites the
 * connection's key row instead.
 */
package com.server.auditor.ssh.client.session;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.exceptions.ClientException;
import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;

class CredentialSaver {

    public static void updatePassword(Connection connection, int sessionId, String password){
        saveCredentials(connection, null, password);
        // A negative id means there is no session to update, and storing is only attempted for
        // ActiveConnection instances because storeActiveConnection takes that type.
        if (sessionId >= 0 && connection instanceof ActiveConnection){
            SessionManager.getInstance().storeActiveConnection(sessionId,
                    (ActiveConnection) connection);
        }
    }

    public static void updateUsername(Connection connection, String username){
        saveCredentials(connection, username, null);
    }

    private static void saveCredentials(Connection connection, @Nullable String username, @Nullable String password){
        HostsDBAdapter hostsDBAdapter = AppComponent.getInstance().getHostDBAdapter();
        Host host;
        Long hostId = connection.getHostId();

        host = hostsDBAdapter.getApplicationModel(hostId);

        Identity identity;

        SshProperties sshProperties = connection.getSafeSshProperties();

        if (sshProperties.getIdentity() != null) {
            identity = sshProperties.getIdentity();
            // Null or empty values leave the old field alone, so updateUsername keeps the stored
            // password and updatePassword keeps the stored username.
            if (!TextUtils.isEmpty(username)) {
                identity.setUsername(username);
            }
            if (!TextUtils.isEmpty(password)) {
                identity.setPassword(password);
            }
        } else {
            // Without an existing identity, the new one carries only the value given here; the
            // other of username and password is null.
            identity = new Identity(username, password, null, false);
        }
        sshProperties.setIdentity(identity);

        host.setConfig(ConnectionType.ssh, sshProperties);

        HostPersister hostPersister = new HostPersister(AppComponent.getInstance().getSyncServiceHelper());
        try {
            hostPersister.updateHost(hostId, host);
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    public static void updateKeyPassphrase(Connection connection, String passphrase) {
        SshKeyDBAdapter sshKeyDBAdapter = AppComponent.getInstance().getSshKeyDBAdapter();
        SshKeyDBModel sshKeyDBModel = connection.getSshProperties().getSshKey();
        sshKeyDBModel.setPassphrase(passphrase);
        sshKeyDBModel.setStatus(1);
        // The whole model, with the new passphrase and status, is rewritten into the row found by
        // its local database id.
        sshKeyDBAdapter.editByLocalId(sshKeyDBModel.getIdInDatabase(), sshKeyDBModel.toContentValues());
    }
}
