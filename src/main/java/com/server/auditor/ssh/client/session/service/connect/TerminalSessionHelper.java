/*
 * Starts, tracks and closes terminal sessions kept in the sessions SparseArray shared through
 * SessionLauncher, keyed by session id. connect picks a ConnectionFactory by connection type
 * (local shell, SSH or telnet), asks the user for a type, or diverts mosh connections to a server
 * command whose output resumes the flow through MoshCommandCallback. createTerminalSession builds
 * the TerminalSession, and setupTerminal attaches a lifecycle listener before starting it.
 * Listener callbacks and SshUserInfo answers lead back into connect or into closeTerminalSession.
 * That method saves history, stops the transport, posts events and removes the entry. The bulk
 * close methods walk the same array.
 */
package com.server.auditor.ssh.client.session.service.connect;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.session2.base.callback.listener.SftpSessionListener;
import com.valmenex.terminal.session2.types.SessionType;
import com.valmenex.terminal.colors.ColorSchemes;
import com.valmenex.terminal.transport.base.TerminalLog;
import com.valmenex.terminal.transport.base.TerminalTransport;
import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.model.TerminalType;
import com.valmenex.terminal.transport.base.TerminalLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.fragments.history.ConnectionState;
import com.server.auditor.ssh.client.fragments.history.HistoryRefreshEvent;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.session.ConnectionHelper;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfo;
import com.server.auditor.ssh.client.session.events.ConnectionLogsEvent;
import com.server.auditor.ssh.client.session.events.SessionCreatedEvent;
import com.server.auditor.ssh.client.session.events.SessionDisconnectedEvent;
import com.server.auditor.ssh.client.session.events.SessionUpdateEvent;
import com.server.auditor.ssh.client.session.service.SessionHolder;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.session.service.notification.ConnectionNotifier;
import com.server.auditor.ssh.client.session.service.notification.NotificationType;
import com.server.auditor.ssh.client.ssh.connection.base.ConnectionFactory;
import com.server.auditor.ssh.client.ssh.connection.terminal.SshTerminalFactory;
import com.server.auditor.ssh.client.ssh.connection.local.LocalShellProvider;
import com.server.auditor.ssh.client.ssh.connection.mosh.MoshClientProvider;
import com.server.auditor.ssh.client.ssh.connection.mosh.MoshProvider;
import com.server.auditor.ssh.client.ssh.connection.ssh.SshSettingsProvider;
import com.server.auditor.ssh.client.ssh.connection.types.telnet.TelnetConnectionFactory;
import com.server.auditor.ssh.client.ssh.settings.TerminalSettings;
import com.server.auditor.ssh.client.ssh.terminal.completion.CommandHistoryRunnable;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.analytics.events.ConnectionEvents;
import com.server.auditor.ssh.client.analytics.events.HostEvents;
import com.server.auditor.ssh.client.logging.DebugLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalSessionHelper extends SessionLauncher<SessionHolder> {

    private static final String LOG_TAG = "TerminalSessionHelper";
    /**
     * Optional buffer set through setDebugLog; removeSession checks it for null before logging,
     * while the other TerminalLog.log calls pass it as it is.
     */
    private StringBuilder debugLog;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this helper, and
     * MoshCommandCallback posts its connect step here.
     */
    Handler handler = new Handler();

    public TerminalSessionHelper(SessionStorageService storageService,
                                 ConnectionHelper connectionHelper,
                                 ConnectionNotifier connectionNotifier,
                                 SparseArray<SessionHolder> sessions) {

        super(storageService, connectionHelper, connectionNotifier, sessions);

    }

    @NonNull
    private Map<String, String> parseEnvironmentVariables(SshProperties sshProperties) {
        // The anonymous TypeToken subclass keeps the generic Map<String, String> type, which
        // erasure would otherwise lose, so Gson can build the right map.
        java.lang.reflect.Type sType = new TypeToken<Map<String, String>>() {
        }.getType();
        String savedEvnVariables = sshProperties.getEnvironmentVariables();

        Map<String, String> environment;
        try {
            environment = new Gson().fromJson(savedEvnVariables, sType);
            // Gson can return null, for example when no variables were saved, so callers always
            // receive a map, even an empty one.
            if (environment == null) {
                environment = new HashMap<>();
            }
        } catch (JsonSyntaxException syntaxException) {
            // Malformed saved JSON is reported to Crashlytics and treated as no variables, so the
            // connection still goes ahead.
            environment = new HashMap<>();
            Crashlytics.logException(syntaxException);
        }
        return environment;
    }

    private void removeSession(long id, boolean showNotification) {
        // Session keys are ints, so the long id is narrowed; SparseArray.delete does nothing for a
        // key that is not present.
        sessions.delete((int) id);
        if (debugLog != null)
            TerminalLog.log(debugLog, LOG_TAG, String.format("delete session id %d in %s", id, SessionManager.getInstance().describeStorage()));
        if (showNotification) {
            storageService.showNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED);
        }
        notifyConnectionsChanged();
    }

    private void saveLastConnection(ActiveConnection activeConnection) {
        // Each close path calls this to turn the active connection into a last-connection record
        // and post it through the history API adapter.
        LastConnectionDbModel lastConnectionDbModel = new LastConnectionDbModel(activeConnection);
        AppComponent.getInstance().getHistoryApiAdapter().postItem(lastConnectionDbModel);
    }

    private void startMoshSession(@NonNull final Connection connection,
                                  @NonNull final TerminalSettings settings,
                                  @NonNull final Integer sessionId,
                                  @NonNull final SessionCallback callback,
                                  final boolean atomicUpdateOsModel,
                                  final boolean atomicStartImmediately,
                                  SshUserInfo userInfo) {
        String command;
        // TextUtils.isEmpty is true for both null and "", so a blank custom command falls back to
        // the default server start command.
        if (TextUtils.isEmpty(connection.getSafeSshProperties().getMoshServerCommand())) {
            command = "mosh-server new -s -l LANG=en_US.UTF-8";
        } else {
            command = connection.getSafeSshProperties().getMoshServerCommand();
        }

        // Runs the server command as a terminal session under the same sessionId; its output goes
        // to MoshCommandCallback, which either posts the client connect step or closes this
        // session.
        storageService.getTerminalManager()
                .openTerminalSession(connection,
                        command,
                        sessionId,
                        null,
                        settings,
                        MoshCommandCallback.create(this, connection, sessionId, settings,
                                atomicUpdateOsModel, userInfo, callback, atomicStartImmediately),
                        atomicStartImmediately);

        final MoshProvider moshProvider = new MoshProvider();

        SshTerminalFactory moshTerminalFactory = new SshTerminalFactory(sessionId, storageService,
                settings.getColumnCount(),
                settings.getRowCount(),
                settings.getScreenWidth(),
                settings.getScreenHeight(),
                ColorSchemes.getScheme(settings.getColorScheme()),
                moshProvider);

        moshTerminalFactory.setTransportSettings(TerminalType.fromName(settings.getEmulationKey().toLowerCase()));
        moshTerminalFactory.setScrollback(settings.getFontSize());

        try {
            moshTerminalFactory.create();
        } catch (Exception e) {
        }
    }

    // Opens the terminal on the mosh server reported by the server command output.
    void startMoshTerminal(Connection connection,
                           String port,
                           @NonNull String key,
                           @NonNull Integer sessionId,
                           TerminalSettings settings,
                           boolean atomicUpdateOsModel,
                           @NonNull SshUserInfo userInfo,
                           SessionCallback callback,
                           boolean atomicStartImmediately) {
        // Builds a MoshClientProvider from the connection's host and the port and key given, then
        // follows the same creation path as the other connection types.
        createTerminalSession(new MoshClientProvider(connection.getHost(), port, key), sessionId, settings,
                connection, atomicUpdateOsModel, userInfo, callback, atomicStartImmediately);
    }

    /**
     * Final step shared by every connection type: it wraps the chosen factory in an
     * SshTerminalFactory sized from the settings, creates the session and passes it to
     * setupTerminal.
     */
    final void createTerminalSession(ConnectionFactory<TerminalTransport> connectionFactory,
                                     Integer sessionId,
                                     TerminalSettings settings,
                                     Connection connection,
                                     boolean atomicUpdateOsModel,
                                     SshUserInfo userInfo,
                                     SessionCallback callback,
                                     boolean atomicStartImmediately) {

        SshTerminalFactory terminalFactory = new SshTerminalFactory(sessionId, storageService,
                settings.getColumnCount(),
                settings.getRowCount(),
                settings.getScreenWidth(),
                settings.getScreenHeight(),
                ColorSchemes.getScheme(settings.getColorScheme()),
                connectionFactory);

        // Falls back to "UTF-8" when the connection has no charset, null or empty.
        String encoding = !TextUtils.isEmpty(connection.getCharset()) ? connection.getCharset() : "UTF-8";
        terminalFactory.setTitle(encoding);
        terminalFactory.setTransportSettings(TerminalType.fromName(settings.getEmulationKey().toLowerCase()));
        terminalFactory.setScrollback(settings.getFontSize());
        terminalFactory.setKeepAlive(atomicUpdateOsModel);
        TerminalSession session = null;

        try {
            session = (TerminalSession) terminalFactory.create();
        } catch (Exception e) {
            // On a creation failure only ssh connections get a message through userInfo; every
            // type records failure analytics and gets onSessionStopped(0), and session stays null,
            // so setupTerminal below is skipped.
            e.printStackTrace();
            if (connection.getType() == ConnectionType.ssh) {
                userInfo.reportFailure(storageService.getString(R.string.failed_on_create_terminal_session));
            }

            ConnectionEvents.trackConnectionFailures(preferences, false);
            ConnectionEvents.trackConnectionSettings(connection, false);

            callback.onSessionStopped(0);
            Crashlytics.logException(e);
        }
        if (session != null) {
            setupTerminal(settings, sessionId, callback, atomicUpdateOsModel,
                    atomicStartImmediately, userInfo, session);
        }
    }


    /**
     * Configures the new session in a fixed order: optional log forwarding, scrollback size, then
     * the lifecycle listener, with start called last once the listener is in place.
     */
    private void setupTerminal(final TerminalSettings settings,
                               final Integer sessionId,
                               final SessionCallback callback,
                               final boolean atomicUpdateOsModel,
                               final boolean atomicStartImmediately,
                               final SshUserInfo userInfo,
                               final TerminalSession session) {


        // Pairs with userInfo.showConnectionLogs in connect: each log line is posted to the main
        // looper as a ConnectionLogsEvent, so subscribers get it on the main thread whatever
        // thread wrote the log.
        if (atomicStartImmediately) {
            session.getLog().setListener(new TerminalLog.LogListener() {
                @Override
                public void onLog(final Pair<Integer, String> log) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBusHolder.getEventBus().post(new ConnectionLogsEvent(log.second));
                        }
                    });
                }
            });
        }

        session.getEmulator().setScrollbackSize(settings.getScrollbackSize());

        // Each callback looks up the ActiveConnection by sessionId at call time and checks it for
        // null, since the entry may already be gone.
        session.setListener(new SftpSessionListener() {
            @Override
            public void onFinished() {
                callback.onSessionDisconnected(session);
                // The connection is read before closeTerminalSession runs, and only ssh and telnet
                // connections then get the session-finished notice.
                ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(sessionId);
                closeTerminalSession(sessionId, true);

                if (activeConnection != null && (activeConnection.getType() == ConnectionType.ssh ||
                        activeConnection.getType() == ConnectionType.telnet)) {
                    userInfo.onSessionFinished();
                }
            }

            @Override
            public void onSuccess() {
                Log.d(LOG_TAG, "onConnect() called");
                ActiveConnection conn = SessionManager.getInstance().getActiveConnection(sessionId);
                if (conn != null) {

                    // Does not report the start directly: it registers a one-shot ConnectListener
                    // on userInfo, which clears itself when onConnect runs before doing any work,
                    // so one registration acts at most once.
                    userInfo.setTransport(new SshUserInfo.ConnectListener() {
                        @Override
                        public void onConnect() {
                            userInfo.setTransport((SshUserInfo.ConnectListener) null);
                            // If the terminal session has vanished before onConnect fires, for
                            // example after a close in between, it logs and returns before
                            // starting the session, tracking or posting events.
                            if (SessionManager.getInstance().getTerminalSession(sessionId) != null) {
                                TerminalLog.log(debugLog, LOG_TAG, String.format("onConnect session id %d", sessionId));
                                // OS model updates happen only when asked for and when detection
                                // is enabled: a host with a stored record uses that record's type,
                                // and a local connection uses android; a local connection with no
                                // host id and detection on ends in the android branch.
                                if (atomicUpdateOsModel) {
                                    if (conn.getHostId() != null) {
                                        HostDBModel hostDBModel = AppComponent.getInstance()
                                                .getHostDBAdapter()
                                                .getItemByLocalId(conn.getHostId());
                                        if (session.isOsDetectionEnabled() && hostDBModel != null) {
                                            connectionHelper.updateOsModelType(conn, sessionId, hostDBModel.getOsModelType());
                                        } else if (session.isOsDetectionEnabled() &&
                                                conn.getType() == ConnectionType.local) {
                                            connectionHelper.updateOsModelType(conn, sessionId, OsIconProvider.OsModelType.android);
                                        }
                                    } else if (session.isOsDetectionEnabled() &&
                                            conn.getType() == ConnectionType.local) {
                                        connectionHelper.updateOsModelType(conn, sessionId, OsIconProvider.OsModelType.android);
                                    }
                                }
                                callback.onSessionStarted(session);
                                TerminalLog.log(debugLog, LOG_TAG, String.format("after start session id %d", sessionId));
                            } else {
                                DebugLog.logDebug("DisconnectRace", "useless onconnect");
                                return;
                            }

                            // Runs only after onSessionStarted, so the success analytics and the
                            // update and created events describe a session that is already active.
                            ConnectionEvents.trackConnectionFailures(preferences, true);
                            ConnectionEvents.trackConnectionSettings(conn, true);

                            EventBusHolder.getEventBus().post(new SessionUpdateEvent());
                            EventBusHolder.getEventBus().post(new SessionCreatedEvent(SessionType.Terminal, conn, session, sessionId));
                        }
                    });

                    // finishSuccessfully is called only for ssh, local and telnet connections;
                    // other types register the listener without it.
                    if (conn.getType() == ConnectionType.ssh || conn.getType() == ConnectionType.local ||
                            conn.getType() == ConnectionType.telnet) {
                        userInfo.finishSuccessfully();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(sessionId);
                if (activeConnection != null) {
                    // The failure text shown to the user and stored on the connection both come
                    // from the session's own log.
                    if (activeConnection.getType() == ConnectionType.ssh || activeConnection.getType() == ConnectionType.local ||
                            activeConnection.getType() == ConnectionType.telnet) {
                        userInfo.reportFailure(session.getLog().getText());
                    }

                    activeConnection.setConnectionStatus(ConnectionState.failed);
                    activeConnection.setErrorMessage(session.getLog().getText());
                }

                // Closes with a notification, then records failure analytics and reports
                // onSessionStopped(0); activeConnection may be null here when the entry was
                // already gone.
                closeTerminalSession(sessionId, true);

                ConnectionEvents.trackConnectionFailures(preferences, false);
                ConnectionEvents.trackConnectionSettings(activeConnection, false);

                callback.onSessionStopped(0);
            }

            @Override
            public void onStop() {
                Log.d(LOG_TAG, "onMetadataUpdate() called");
                ActiveConnection conn = SessionManager.getInstance().getActiveConnection(sessionId);
                // Skips connections that use mosh; for the rest it stores the OS type read from
                // the transport and marks the connection successful.
                if (conn != null && !conn.getSafeSshProperties().isUseMosh()) {
                    conn.setOsModelType(OsIconProvider.getOsModelType(session.getTransport()));
                    conn.setConnectionStatus(ConnectionState.success);
                    // Telnet and MOSH sessions stop after the status update, skipping OS
                    // detection, host persistence and history parsing.
                    if (session.getCharsetState() != com.valmenex.terminal.transport.model.ConnectionType.Telnet && session.getCharsetState() != com.valmenex.terminal.transport.model.ConnectionType.MOSH) {
                        OsType osType = session.getTransport();
                        if (session.isOsDetectionEnabled() && atomicUpdateOsModel) {
                            connectionHelper.updateOsModelType(conn, sessionId,
                                    OsIconProvider.getOsModelType(osType));
                        }
                        if (conn.getHostId() != null) {
                            HostDBModel hostDBModel = AppComponent.getInstance().getHostDBAdapter()
                                    .getItemByLocalId(conn.getHostId());
                            // A missing host record returns early, which also skips trackOsType
                            // and the history steps below.
                            if (hostDBModel == null) return;
                            hostDBModel.setOsModelType(OsIconProvider.getOsModelType(session.getTransport()));
                            AppComponent.getInstance().getHostsApiAdapter().putItem(hostDBModel);
                        }
                        HostEvents.trackOsType(osType.name());
                        conn.setHistoryCommands(session.getLines());

                        // History lines are handed to CommandHistoryRunnable on a new thread, away
                        // from the thread that delivered onStop.
                        new Thread(new CommandHistoryRunnable(session.getLines())).start();
                    }
                }
            }
        });
        session.start();
    }

    private void clearSessions() {
        // Empties the whole array in one step after closeAllSessions has stopped each session,
        // then shows one closed notification.
        TerminalLog.log(debugLog, LOG_TAG, String.format("clear sessions list"));
        sessions.clear();
        storageService.showNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED);
        notifyConnectionsChanged();
    }

    public List<ActiveConnection> getActiveConnections() {
        // Walks the SparseArray by index, so connections come back in ascending session-key order;
        // holders without an ActiveConnection are left out.
        List<ActiveConnection> connections = new ArrayList<>(sessions.size());
        for (int i = 0; i < sessions.size(); i++) {
            int keyAt = sessions.keyAt(i);
            SessionHolder sessionHolder = sessions.get(keyAt);
            if (sessionHolder.getActiveConnection() != null) {
                connections.add(sessionHolder.getActiveConnection());
            }

        }
        return connections;
    }


    public void closeTerminalSession(int id, boolean showNotification) {
        Log.d("TermSessionHelp", "closeTerminalSession");
        // An unknown id finds no holder and makes this method do nothing at all.
        SessionHolder sessionHolder = sessions.get(id);
        if (sessionHolder != null) {
            TerminalSession transport = sessionHolder.getTerminalSession();
            ActiveConnection activeConnection = sessionHolder.getActiveConnection();
            if (activeConnection != null) {
                // History is saved and the connection notification cancelled before the transport
                // stops, so both still see the live ActiveConnection.
                saveLastConnection(activeConnection);
                EventBusHolder.getEventBus().post(new HistoryRefreshEvent());
                System.out.println("historyUpdateEvent closeTerminalSessionId");
                connectionHelper.cancelConnectionNotification(activeConnection, id);
            }
            if (transport != null) {
                try {
                    // If stop throws, the disconnected event, history sync and first-session
                    // bookkeeping are all skipped, but removeSession below still runs.
                    transport.stop();
                    Log.d("TermSessionHelp", "Post Event SessionDisconnected");
                    EventBusHolder.getEventBus().post(new SessionDisconnectedEvent(SessionType.Terminal, id));
                    AppComponent.getInstance().getSyncServiceHelper().startHistorySync(null, null);
                    ConnectionEvents.storeFirstSessionId(preferences, transport, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no transport attached, only the disconnected event is posted before
                // removal.
                EventBusHolder.getEventBus().post(new SessionDisconnectedEvent(SessionType.Terminal, id));
            }
            // remove session
            removeSession(id, showNotification);
        }
    }

    /**
     * Matches sessions whose ActiveConnection hostId equals the given connection's id, and uses
     * each ActiveConnection id as the session key to close.
     */
    public void closeSessionsForHost(Connection connection) {
        List<ActiveConnection> connections = new ArrayList<>(sessions.size());
        for (int i = 0; i < sessions.size(); i++) {
            int keyAt = sessions.keyAt(i);
            ActiveConnection sessionConnection = sessions.get(keyAt).getActiveConnection();
            if (sessionConnection != null && sessionConnection.getHostId() != null && sessionConnection.getHostId().equals(connection.getId())) {
                connections.add(sessionConnection);
            }
        }

        // Matches are gathered first and closed afterwards, because closeTerminalSession deletes
        // from the array and would shift the indices of a loop still walking it.
        for (ActiveConnection id : connections) {
            closeTerminalSession((int) id.getId(), true);
        }
        // Shows one more closed notification after the loop, even when nothing matched.
        storageService.showNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED);
    }

    public void connect(@NonNull final Connection connection, @NonNull final TerminalSettings settings,
                        @NonNull final Integer sessionId, @NonNull final SessionCallback callback,
                        final boolean atomicUpdateOsModel,
                        final boolean atomicStartImmediately) {

        // Answers from the SshUserInfo prompts come back here, and most of them call connect again
        // so the connection restarts with the new input.
        SshUserInfo.ResultListener resultListener = new SshUserInfo.ResultListener() {
            @Override
            public void onIdentitySelected(Identity identity) {
                // Rebuilds the connection with the chosen identity, stores it under the same
                // sessionId, then reconnects.
                final ActiveConnection activeConnection = new ActiveConnection(prepareConnection(identity, connection));
                storageService.updateActiveConnection(sessionId, activeConnection);
                connect(activeConnection, settings, sessionId, callback,
                        atomicUpdateOsModel, atomicStartImmediately);
            }

            @Override
            public void onRetry() {
                // A retry registers the connection again and gets a fresh session id, which
                // shadows the outer one for this call.
                int sessionId = SessionManager.getInstance().addActiveConnection(connection);
                if (connection != null) {
                    connect(connection, settings, sessionId, callback, atomicUpdateOsModel, atomicStartImmediately);
                } else {
                    onDismissed();
                }
            }

            @Override
            public void onConnectionTypeSelected(ConnectionType type) {
                applyConnectionType(connection, type);
                // Precondition: the connection must be an ActiveConnection, or this cast throws
                // ClassCastException.
                storageService.updateActiveConnection(sessionId, (ActiveConnection) connection);
                connect(connection, settings, sessionId, callback,
                        atomicUpdateOsModel, atomicStartImmediately);
            }

            @Override
            public void onDismissed() {
                ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(sessionId);
                if (activeConnection != null) {
                    activeConnection.setConnectionStatus(ConnectionState.canceled);
                }
                // The terminal session is fetched before closing, and its listener is cleared only
                // after closeTerminalSession has run.
                TerminalSession terminalSession = SessionManager.getInstance()
                        .getTerminalSession(sessionId);
                callback.onSessionStopped(0);
                closeTerminalSession(sessionId, true);
                EventBusHolder.getEventBus().post(new HistoryRefreshEvent());
                if (terminalSession != null) {
                    terminalSession.setListener(null);
                }
            }
        };

        //Prepare ssh options start terminal
        final SshUserInfo userInfo = new SshUserInfo(storageService, connection, sessionRegistry, resultListener,
                sessionId, atomicUpdateOsModel, atomicStartImmediately);
        // Shows the connection log view only in the case where setupTerminal forwards log lines.
        if (atomicStartImmediately) {
            userInfo.showConnectionLogs();
        }


        ConnectionFactory connectionFactory = null;
        // Mosh, invalid ssh settings and connections with no type or both ssh and telnet all
        // return early; each of them re-enters later through MoshCommandCallback or a
        // ResultListener answer, or not at all.
        switch (connection.getType()) {
            case none:
            case both_ssh_telnet:
                userInfo.promptConnectionType();
                return;
            case local:
                // Local connections run a shell from the connection's configured local path.
                connectionFactory = new LocalShellProvider(connection.getLocalProperties().getLocalPath());
                break;
            case ssh:
                if (!validateConnection(connection, userInfo)) {
                    return;
                }

                final Identity identity = connection.getSshProperties().getIdentity();

                if (connection.getSafeSshProperties().isUseMosh()) {
                    startMoshSession(connection, settings, sessionId, callback,
                            atomicUpdateOsModel, atomicStartImmediately, userInfo);
                    return;
                }

                SshSettingsProvider sshSettingsProvider = new SshSettingsProvider(connection.getUri(), identity);

                connectionFactory = sshSettingsProvider;

                // Agent forwarding is applied only when the app session reports it as available.
                if (AppSession.getInstance().isAgentForwardingAvailable()) {
                    sshSettingsProvider.setKeepAlive(connection.getSshProperties().isUseAgentForwarding());
                }
                sshSettingsProvider.setEnvironment(parseEnvironmentVariables(connection.getSshProperties()));

                sshSettingsProvider.setOptions(settings.isHostOsPermission(), settings.isParseHistoryPermission());
                sshSettingsProvider.setPortNumber(settings.getCompressionLevel());
                sshSettingsProvider.setSession(userInfo);
                sshSettingsProvider.setRows(settings.getKeepAliveMaxCount());
                sshSettingsProvider.setHistorySize(settings.getConnectionTimeout());
                sshSettingsProvider.setColumns(settings.getKeepAliveInterval());
                sshSettingsProvider.setProxy(connection.getSafeSshProperties().getProxy());
                // Chained hosts are looked up by the database id of the ssh properties.
                sshSettingsProvider.setChainingHost(AppComponent.getInstance()
                        .getChainHostsDBAdapter().getChainHostAppModelByConfigId(connection.getSshProperties().getDbId()));
                break;
            case telnet: {
                // Telnet defaults to port "23" when the port is null or 0; a configured port of
                // 2323 becomes the string "2323".
                String port = "23";
                if (connection.getTelnetProperties().getPort() != null && connection.getTelnetProperties().getPort() != 0) {
                    port = Integer.toString(connection.getTelnetProperties().getPort());
                }
                connectionFactory = new TelnetConnectionFactory(connection.getHost(),
                        port,
                        connection.getTelnetProperties().getIdentity(),
                        settings.getEmulationKey().toLowerCase());
            }
            break;
        }

        // Every case that breaks out of the switch ends here with the factory it chose.
        createTerminalSession(connectionFactory, sessionId, settings, connection,
                atomicUpdateOsModel, userInfo, callback, atomicStartImmediately);
    }

    /**
     * Sets the buffer that later TerminalLog.log calls in this class write to.
     */
    public void setDebugLog(StringBuilder log) {
        this.debugLog = log;
    }

    /**
     * A single try covers the whole loop, so a failure in one session leaves the later sessions
     * open and skips clearSessions.
     */
    public void closeAllSessions() {
        try {
            // An empty array returns at once, with no history refresh, notification or sync.
            if (sessions.size() == 0) {
                return;
            }
            for (int i = 0; i < sessions.size(); i++) {
                int key = sessions.keyAt(i);
                TerminalSession session = sessions.get(key).getTerminalSession();
                ActiveConnection activeConnection = sessions.get(key).getActiveConnection();
                if (session != null) session.stop();
                if (activeConnection != null) {
                    saveLastConnection(activeConnection);
                    connectionHelper.cancelConnectionNotification(activeConnection, key);
                }
                if (session != null) ConnectionEvents.storeFirstSessionId(preferences, session, key);
            }
            // After the loop one history refresh is posted, the array is cleared with one
            // notification, and history sync starts.
            EventBusHolder.getEventBus().post(new HistoryRefreshEvent());
            clearSessions();
            AppComponent.getInstance().getSyncServiceHelper().startHistorySync(null, null);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Closes every session except local ones, mosh ones and those with no ActiveConnection, which
     * are left open.
     */
    public void closeDisconnectedSessions() {
        try {
            if (sessions.size() == 0) return;
            List<Integer> keys = new ArrayList<>(sessions.size());
            for (int i = 0; i < sessions.size(); i++) {
                int key = sessions.keyAt(i);
                TerminalSession session = sessions.get(key).getTerminalSession();
                ActiveConnection activeConnection = sessions.get(key).getActiveConnection();
                if (activeConnection == null || activeConnection.getType() == ConnectionType.local ||
                        activeConnection.getSafeSshProperties().isUseMosh()) {
                    continue;
                }
                if (session != null) session.stop();
                saveLastConnection(activeConnection);
                connectionHelper.cancelConnectionNotification(activeConnection, key);
                if (session != null) ConnectionEvents.storeFirstSessionId(preferences, session, key);
                // Keys are collected and removed after the loop, since removing during the indexed
                // walk would skip entries.
                keys.add(key);
            }

            // Unlike closeTerminalSession, this posts no SessionDisconnectedEvent per session and
            // starts no history sync.
            for (Integer key : keys) {
                sessions.remove(key);
            }

            storageService.showNotification(NotificationType.NOTIFICATION_CONNECTION_CLOSED);
            notifyConnectionsChanged();
            EventBusHolder.getEventBus().post(new HistoryRefreshEvent());
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Returns a fresh list of every session key in ascending order, empty when there are no
     * sessions.
     */
    public List<Integer> getSessionIds() {
        List<Integer> integers = new ArrayList<>();
        for (int i = 0; i < sessions.size(); i++) {
            int key = sessions.keyAt(i);
            integers.add(key);
        }
        return integers;
    }

}
