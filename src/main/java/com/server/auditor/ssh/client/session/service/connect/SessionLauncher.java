/*
 * Shared base for launchers that open sessions of type T. It holds the storage service, its
 * default SharedPreferences, the session registry, the notifier and the SparseArray of live
 * sessions. Subclasses call prepareConnection and applyConnectionType to shape a connection before
 * connecting. They call validateConnection to stop early with a user prompt or an error, and
 * notifyConnectionsChanged so listeners refresh.
 */
package com.server.auditor.ssh.client.session.service.connect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.session.SessionRegistry;
import com.server.auditor.ssh.client.session.SshUserInfo;
import com.server.auditor.ssh.client.session.events.SessionUpdateEvent;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.session.service.notification.ConnectionNotifier;
import com.server.auditor.ssh.client.util.EventBusHolder;

public abstract class SessionLauncher<T> {

    protected SessionStorageService storageService;
    protected SharedPreferences preferences;
    protected SessionRegistry sessionRegistry;
    protected ConnectionNotifier connectionHelper;
    /**
     * Live sessions keyed by int id; the array is passed in by reference, so it is shared with
     * whoever created the launcher.
     */
    protected SparseArray<T> sessions;

    public SessionLauncher(SessionStorageService storageService,
                           SessionRegistry sessionRegistry,
                           ConnectionNotifier connectionHelper,
                           SparseArray<T> sessions) {
        this.storageService = storageService;
        this.sessions = sessions;
        // The storage service serves as the Context here, so it must be assigned before this line.
        this. preferences = PreferenceManager.getDefaultSharedPreferences(this.storageService);
        this.sessionRegistry = sessionRegistry;
        this.connectionHelper = connectionHelper;
    }

    @NonNull
    protected Connection prepareConnection(Identity identity, Connection connection) {
        Connection mConnection = connection.cloneConnection();

        if (identity.isVisible()) {
            //set selected custom identity
            mConnection.getOrCreateSshPropertiesIfNotExist()
                    .setIdentity(identity);
        } else {
            //set identity manually
            if (mConnection.getOrCreateSshPropertiesIfNotExist().getIdentity() == null) {
                Identity connectionIdentity = new Identity();
                mConnection.getOrCreateSshPropertiesIfNotExist().setIdentity(connectionIdentity);
            }
            mConnection.getOrCreateSshPropertiesIfNotExist().getIdentity()
                    .setUsername(identity.getUsername());
        }

        return mConnection;
    }

    /**
     * Sets the type and keeps only that protocol's config. ssh drops telnet settings and adds
     * SshProperties on port 22 if none exist; telnet does the reverse with port 23. Any other type
     * only changes the type field.
     */
    protected void applyConnectionType(Connection connection, ConnectionType type) {
        connection.setType(type);

        switch (type) {
            case ssh:
                connection.setConfig(ConnectionType.telnet, null);
                if (connection.getSshProperties() == null) {
                    SshProperties sshProperties = new SshProperties();
                    sshProperties.setPort(22);
                    connection.setConfig(ConnectionType.ssh, sshProperties);
                }

                break;
            case telnet:
                connection.setConfig(ConnectionType.ssh, null);
                if (connection.getTelnetProperties() == null) {
                    TelnetProperties telnetProperties = new TelnetProperties();
                    telnetProperties.setPort(23);
                    connection.setConfig(ConnectionType.telnet, telnetProperties);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Checks the URI first, then the SSH user, and reports at most one problem per call through
     * userinfo. It returns true only when the URI is non-null and the user is non-empty; for
     * example, a null URI gives the invalid-URI error even if the user is also blank.
     */
    protected final boolean validateConnection(Connection connection, SshUserInfo userinfo) {
        boolean validated = false;

        if (connection.getUri() == null) {
            userinfo.reportFailure(storageService.getString(R.string.invalid_uri_format));
        } else if (TextUtils.isEmpty(connection.getSafeSshProperties().getUser())) {
            userinfo.promptUsername();
        } else {
            validated = true;
        }

        return validated;
    }

    public void notifyConnectionsChanged() {
        synchronized (this) {
            // The SessionUpdateEvent is posted to the main thread and runs later, while the
            // broadcast below goes out at once on the calling thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBusHolder.getEventBus().post(new SessionUpdateEvent());
                }
            });
            Intent intent = new Intent("action_send_connections");
            storageService.sendBroadcast(intent);
        }
    }

}
