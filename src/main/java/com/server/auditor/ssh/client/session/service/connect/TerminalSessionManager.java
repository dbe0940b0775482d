/*
 * Creates and starts SshExecSession instances for a connection and terminal type.
 * openTerminalSession validates an ssh connection, configures an SshConnectionProvider with proxy,
 * OS and history options and any chained hosts, builds the session through
 * SshTerminalSessionFactory, binds a listener and starts it; identity and retry prompts from
 * SshUserInfo re-enter the same method. When the session stops, the listener saves the detected OS
 * on the stored host, keeps the output lines as command history and stops the session. Start,
 * disconnect and failure are reported to the caller's SessionCallback.
 */
package com.server.auditor.ssh.client.session.service.connect;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.session2.SshExecSession;
import com.valmenex.terminal.session2.base.callback.listener.SftpSessionListener;
import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.ssh.exec.CommandTask;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.analytics.events.ConnectionEvents;
import com.server.auditor.ssh.client.analytics.events.HostEvents;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.history.ConnectionState;
import com.server.auditor.ssh.client.fragments.history.HistoryRefreshEvent;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfo;
import com.server.auditor.ssh.client.session.events.SessionLogEvent;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.session.service.notification.ConnectionNotifier;
import com.server.auditor.ssh.client.ssh.settings.ConnectionSettings;
import com.server.auditor.ssh.client.ssh.connection.ssh.SshConnectionProvider;
import com.server.auditor.ssh.client.ssh.connection.terminal.SshTerminalSessionFactory;
import com.server.auditor.ssh.client.ssh.terminal.completion.CommandHistoryRunnable;
import com.server.auditor.ssh.client.util.EventBusHolder;

public class TerminalSessionManager extends SessionLauncher<SshExecSession> {

    public TerminalSessionManager(SessionStorageService storageService, com.server.auditor.ssh.client.session.SessionNotifier sessionNotifier, ConnectionNotifier connectionHelper, SparseArray<SshExecSession> sessions) {
        super(storageService, sessionNotifier, connectionHelper, sessions);
    }

    /**
     * sessionId identifies the holder in SessionStorageService and the active connection in
     * SessionManager; startTerminalConnection passes -1.
     */
    public void openTerminalSession(@NonNull final Connection connection,
                                    @NonNull final String terminalType,
                                    final int sessionId,
                                    @NonNull final SessionCallback sessionCallback,
                                    final ConnectionSettings connectionSettings,
                                    final CommandTask.OutputListener listener,
                                    final boolean withLogs) {
        final SshUserInfo.ResultListener resultListener = new SshUserInfo.ResultListener() {
            @Override
            public void onIdentitySelected(Identity identity) {
                // The chosen identity is wrapped in an ActiveConnection and written to the
                // service's holder before reconnecting; the write is skipped when no holder exists
                // for sessionId.
                Connection newConnection = new ActiveConnection(prepareConnection(identity, connection));
                storageService.updateActiveConnection(sessionId, (ActiveConnection) newConnection);
                openTerminalSession(newConnection, terminalType, sessionId, sessionCallback, connectionSettings, listener, withLogs);
            }

            @Override
            public void onRetry() {
                openTerminalSession(connection, terminalType, sessionId, sessionCallback, connectionSettings, listener, withLogs);

            }

            @Override
            public void onConnectionTypeSelected(ConnectionType connectionType) {

            }

            @Override
            public void onDismissed() {
                // A known active connection is marked canceled and its terminal session closed;
                // the history refresh is posted either way.
                ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(sessionId);
                if (activeConnection != null) {
                    activeConnection.setConnectionStatus(ConnectionState.canceled);
                    storageService.getConnectionSessionManager().closeTerminalSession(sessionId, true);
                }
                EventBusHolder.getEventBus().post(new HistoryRefreshEvent());
            }
        };

        final SshUserInfo info = new SshUserInfo(storageService, connection, sessionRegistry, resultListener, sessionId, false, withLogs);

        // The log view is requested before any connect step; bindTerminalCallbacks later routes
        // the session log to the event bus.
        if (withLogs) {
            info.showConnectionLogs();
        }

        // Only ssh creates a session; none and both_ssh_telnet ask the user for a type, and any
        // other type matches no case, so nothing happens.
        switch (connection.getType()) {
            case ssh: {
                if (!validateConnection(connection, info)) {
                    return;
                }
                Identity identity = connection.getSshProperties().getIdentity();
                SshConnectionProvider sshConnectionProvider =
                        new SshConnectionProvider(connection.getUri(), identity, terminalType, listener);
                SshTerminalSessionFactory factory;
                SshExecSession terminalSession = null;
                sshConnectionProvider.setSession(info);
                sshConnectionProvider.setProxy(connection.getSafeSshProperties().getProxy());
                sshConnectionProvider.setOptions(connectionSettings.isHostOsPermission(), connectionSettings.isParseHistoryPermission());
                // Chain hosts are looked up by the database id of the connection's ssh properties.
                sshConnectionProvider.setChainingHost(AppComponent.getInstance().getChainHostsDBAdapter().getChainHostAppModelByConfigId(connection.getSshProperties().getDbId()));
                factory = new SshTerminalSessionFactory(storageService, sshConnectionProvider);
                try {
                    // On a creation failure the user sees a fixed message, the failure is counted,
                    // the caller gets onSessionStopped(0) and the exception goes to Crashlytics;
                    // no listener is bound.
                    terminalSession = (SshExecSession) factory.create();
                } catch (Exception e) {
                    if (connection.getType() == ConnectionType.ssh) {
                        info.reportFailure(storageService.getString(R.string.failed_on_create_terminal_session));
                    }
                    ConnectionEvents.trackConnectionFailures(preferences, false);
                    if (sessionCallback != null) {
                        sessionCallback.onSessionStopped(0);
                    }
                    Crashlytics.logException(e);
                }
                if (terminalSession != null) {
                    bindTerminalCallbacks(connection, sessionCallback, withLogs, info, terminalSession);
                }
                break;
            }
            case none:
            case both_ssh_telnet: {
                info.promptConnectionType();
                break;
            }
        }
    }

    /**
     * Posts the text of a log pair as a SessionLogEvent.
     */
    static void processPair(Pair pair) {
        // Posts on the calling thread, whereas MainThreadPairCallback posts through the main
        // looper.
        EventBusHolder.getEventBus().post(new SessionLogEvent((String) pair.second));
    }

    private void bindTerminalCallbacks(@NonNull final Connection connection,
                                       @NonNull final SessionCallback sessionCallback,
                                       boolean withLogs,
                                       final SshUserInfo info,
                                       final SshExecSession terminalSession) {
        // The main-thread log listener is installed only when logs were requested, and before
        // start so early log lines are forwarded.
        if (withLogs) {
            terminalSession.getLog().setListener(
                    MainThreadPairCallback.getInstance()
            );
        }

        terminalSession.setListener(new SftpSessionListener() {

            @Override
            public void onError(Exception e) {
                if (connection.getType() == ConnectionType.ssh
                        || connection.getType() == ConnectionType.local
                        || connection.getType() == ConnectionType.telnet) {
                    info.reportFailure(terminalSession.getLog().getText());
                }
                ConnectionEvents.trackConnectionFailures(preferences, false);
                if (sessionCallback != null) {
                    sessionCallback.onSessionStopped(0);
                }
            }

            @Override
            public void onFinished() {
                // onSessionFinished runs only for ssh and telnet, while the caller always receives
                // onSessionDisconnected with this session.
                if (connection.getType() == ConnectionType.ssh
                        || connection.getType() == ConnectionType.telnet) {
                    info.onSessionFinished();
                }
                if (sessionCallback != null) {
                    sessionCallback.onSessionDisconnected(terminalSession);
                }
            }

            @Override
            public void onStop() {
                // For a saved host with a positive id, the OS type read from the session is mapped
                // to an OS model, stored on the host and pushed through the hosts API adapter; the
                // host row must exist for that id. For an ActiveConnection the output lines become
                // its history and are also handed to a new background thread. The session is then
                // stopped in every case, with failures only printed.
                AppComponent injector = AppComponent.getInstance();
                Long hostId = connection.getHostId();
                if (hostId != null && hostId > 0) {
                    HostDBModel host = injector.getHostDBAdapter().getItemByLocalId(hostId);
                    OsType osType = terminalSession.getChannel();
                    Log.d("ExecSession", "OSModel = " + osType);
                    host.setOsModelType(OsIconProvider.getOsModelType(osType));
                    injector.getHostsApiAdapter().putItem(host);
                    HostEvents.trackOsType(osType.name());

                    if (connection instanceof ActiveConnection) {
                        ((ActiveConnection) connection).setHistoryCommands(terminalSession.getOutputLines());
                        Thread historyThread = new Thread(new CommandHistoryRunnable(terminalSession.getOutputLines()));
                        historyThread.start();
                    }
                }
                try {
                    terminalSession.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess() {
                // finishSuccessfully runs for ssh, local and telnet; onSessionStarted hands the
                // running session to the caller.
                if (connection.getType() == ConnectionType.ssh
                        || connection.getType() == ConnectionType.local
                        || connection.getType() == ConnectionType.telnet) {
                    info.finishSuccessfully();
                }
                if (sessionCallback != null) {
                    sessionCallback.onSessionStarted(terminalSession);
                }
            }
        });

        // Started only after both listeners are set, so no event is missed.
        terminalSession.start();
    }

}
