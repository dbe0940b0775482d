/*
 * Opens, tracks and closes port-forwarding background sessions held in a SparseArray inherited
 * from SessionLauncher. openPortForwarding validates the connection, configures a
 * PortForwardProvider from the rule and preferences, creates the session through TerminalFactory
 * and starts it after binding a listener; SshUserInfo prompts can re-enter openPortForwarding with
 * a new identity. Both close methods stop the session, cancel its per-rule notification, record
 * the session length and remove it, then refresh the service's summary notification and notify
 * listeners.
 */
package com.server.auditor.ssh.client.session.service.connect;

import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.session2.BackgroundSession;
import com.valmenex.terminal.session2.base.callback.listener.SftpSessionListener;
import com.valmenex.terminal.transport.ssh.PortForwardTransport;
import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.analytics.events.ConnectionEvents;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfo;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.session.service.notification.ConnectionNotifier;
import com.server.auditor.ssh.client.session.service.notification.NotificationType;
import com.server.auditor.ssh.client.ssh.settings.ConnectionSettings;
import com.server.auditor.ssh.client.ssh.connection.ssh.PortForwardProvider;
import com.server.auditor.ssh.client.ssh.connection.terminal.TerminalFactory;

import java.util.ArrayList;
import java.util.List;

public class PortForwardingManager extends SessionLauncher<BackgroundSession> {

    public PortForwardingManager(SessionStorageService storageService,
                                 com.server.auditor.ssh.client.session.SessionNotifier sessionNotifier,
                                 ConnectionNotifier connectionHelper,
                                 SparseArray<BackgroundSession> sessions) {
        super(storageService, sessionNotifier, connectionHelper, sessions);
    }

    /**
     * A failure on one session is printed and the loop moves on, and the array is cleared
     * afterwards regardless; the notification is cancelled with the rule taken from the session's
     * PortForwardTransport.
     */
    public void closeAllPortForwardings() {
        for (int i = 0; i < sessions.size(); i++) {
            BackgroundSession session = sessions.valueAt(i);
            try {
                PortForwardTransport transport = (PortForwardTransport) session.getTransport();
                connectionHelper.cancelPortForwardingNotification(transport.getRule());
                session.stop();
                ConnectionEvents.trackPortForwardingSessionLength(session);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sessions.clear();
        storageService.showNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED);
        notifyConnectionsChanged();
    }

    /**
     * Acts only when a session is stored under the id and the id is positive, otherwise not even
     * the notification refreshes. The rule is reloaded from the rules database by local id, and
     * removal plus refresh run even if stopping throws.
     */
    public synchronized void closePortForwarding(long pfId) {
        BackgroundSession backgroundSession = sessions.get((int) pfId);
        if (backgroundSession != null && pfId > 0) {
            try {
                backgroundSession.stop();
                AppComponent injector = AppComponent.getInstance();
                RuleDBModel rule =  injector.getPFRulesDBAdapter().getItemByLocalId(pfId);
                connectionHelper.cancelPortForwardingNotification(rule);
                ConnectionEvents.trackPortForwardingSessionLength(backgroundSession);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sessions.remove((int) pfId);
            storageService.showNotification(NotificationType.NOTIFICATION_STOP_PORT_FORWARDING);
            notifyConnectionsChanged();
        }
    }

    /**
     * Ids come out in ascending order because SparseArray keeps its keys sorted.
     */
    public List<Integer> getPortForwardingIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < sessions.size(); i++) {
            ids.add(sessions.keyAt(i));
        }
        return ids;
    }

    public void openPortForwarding(final Connection connection, final IPFRule rule, final long pfId) {
        // Prompts re-enter this method: a chosen identity reruns it with a rebuilt connection, a
        // retry reruns it unchanged, and dismissal closes the forwarding and detaches the listener
        // of the session SessionManager holds under pfId.
        final SshUserInfo.ResultListener resultListener = new SshUserInfo.ResultListener() {

            @Override
            public void onIdentitySelected(Identity identity) {
                Connection newConnection = prepareConnection(identity, connection);
                openPortForwarding(newConnection, rule, pfId);
            }

            @Override
            public void onRetry() {
                openPortForwarding(connection, rule, pfId);
            }

            @Override
            public void onConnectionTypeSelected(ConnectionType connectionType) {

            }

            @Override
            public void onDismissed() {
                BackgroundSession session = SessionManager.getInstance().getBackgroundSession(pfId);
                closePortForwarding(pfId);
                if (session != null) {
                    session.setListener(null);
                }
            }
        };

        // pfId is narrowed to int here, matching the int keys of the session array.
        final SshUserInfo info = new SshUserInfo(storageService, connection, sessionRegistry, resultListener, (int) pfId);

        if (!validateConnection(connection, info)) return;

        final ConnectionSettings connectionSettings = new ConnectionSettings(preferences);

        PortForwardProvider sshPortForwardProvider = new PortForwardProvider(
                connection.getUri(),
                connection.getSafeSshProperties().getIdentity());
        sshPortForwardProvider.setPortForwardRule(rule);
        sshPortForwardProvider.setPortNumber(connectionSettings.getCompressionLevel());
        sshPortForwardProvider.setColumns(connectionSettings.getKeepAliveInterval());
        sshPortForwardProvider.setHistorySize(connectionSettings.getConnectionTimeout());
        sshPortForwardProvider.setRows(connectionSettings.getKeepAliveMaxCount());
        sshPortForwardProvider.setSession(info);
        TerminalFactory factory = new TerminalFactory(pfId, storageService, sshPortForwardProvider);
        BackgroundSession backgroundSession = null;
        try {
            // A creation failure is reported to the user only for ssh connections, but is always
            // counted and logged to Crashlytics; no listener is bound then.
            backgroundSession = (BackgroundSession) factory.create();
        } catch (Exception e) {
            if (connection.getType() == ConnectionType.ssh)
                info.reportFailure(storageService.getString(R.string.failed_on_create_background_session));
            ConnectionEvents.trackConnectionFailures(preferences, false);
            Crashlytics.logException(e);
        }

        if (backgroundSession != null) {
            bindSessionCallbacks(connection, rule, pfId, info, backgroundSession);
        }
    }

    /**
     * The listener is attached before start so no callback from the starting session is missed.
     */
    private void bindSessionCallbacks(final Connection connection, final IPFRule rule, final long pfId, final SshUserInfo info, final BackgroundSession backgroundSession) {
        backgroundSession.setListener(new SftpSessionListener() {

            @Override
            public void onError(Exception e) {
                // The failure text is the session log followed directly by the exception message,
                // with no separator.
                String failMessage = backgroundSession.getLog().getText() + e.getMessage();
                info.reportFailure(failMessage);
                closePortForwarding(pfId);
            }

            @Override
            public void onFinished() {
                info.onSessionFinished();
                closePortForwarding(pfId);
                // closePortForwarding already notifies when it removes a session; this call also
                // notifies when the session was gone already.
                notifyConnectionsChanged();
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onSuccess() {
                info.finishSuccessfully();
                notifyConnectionsChanged();
                // Only a successful start shows the per-rule notification that the close methods
                // cancel.
                PortForwardingManager.this.connectionHelper.showPortForwardingNotification(rule, connection);
            }
        });

        backgroundSession.start();
    }

}
