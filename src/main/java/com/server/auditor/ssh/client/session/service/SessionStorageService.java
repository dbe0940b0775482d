/*
 * Android service that keeps the app's terminal, SFTP and port-forwarding sessions alive while
 * bound clients come and go. It holds four id-keyed SparseArrays and, in onCreate, passes each one
 * with a common SessionNotifier and ConnectionNotifier to a helper class, to which most public
 * methods delegate. Clients reach it through LocalBinder, and connect code reports new sessions
 * back through the SessionEventListener methods. showNotification keeps a foreground summary
 * notification in step with the counts while the "notification" preference is on. EventBus events
 * start and stop a timer that closes sessions after a background timeout.
 */
package com.server.auditor.ssh.client.session.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valmenex.terminal.session2.BackgroundSession;
import com.valmenex.terminal.session2.FileSystemSession;
import com.valmenex.terminal.session2.SshExecSession;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.session2.types.SessionType;
import com.valmenex.terminal.transport.ssh.exec.CommandTask;
import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.terminal.transport.base.TerminalLog;
import com.server.auditor.ssh.client.logging.DebugLog;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SessionNotifier;
import com.server.auditor.ssh.client.session.events.BackgroundTimeoutEvent;
import com.server.auditor.ssh.client.session.events.StopBackgroundTimerEvent;
import com.server.auditor.ssh.client.session.service.connect.PortForwardingManager;
import com.server.auditor.ssh.client.session.service.connect.SftpSessionLauncher;
import com.server.auditor.ssh.client.session.service.connect.TerminalSessionHelper;
import com.server.auditor.ssh.client.session.service.connect.TerminalSessionManager;
import com.server.auditor.ssh.client.session.service.notification.ConnectionNotifier;
import com.server.auditor.ssh.client.session.service.notification.NotificationType;
import com.server.auditor.ssh.client.ssh.settings.ConnectionSettings;
import com.server.auditor.ssh.client.ssh.settings.TerminalSettings;
import com.server.auditor.ssh.client.util.EventBusHolder;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SessionStorageService extends Service implements SessionEventListener {

    private TerminalSessionHelper connectionSessions;
    private PortForwardingManager portForwardingManager;
    private SftpSessionLauncher sftpManager;
    private final LocalBinder binder = new LocalBinder();

    private SharedPreferences preferences;
    private ConnectionNotifier notificationBuilder;

    private CountDownTimer backgroundTimer;

    /**
     * Keyed by the connection id narrowed to int; a holder can exist before its terminal session
     * does (see allocateTerminalSession).
     */
    private final SparseArray<SessionHolder> sessionHolders = new SparseArray<>();
    private final SparseArray<FileSystemSession> sftpSessions = new SparseArray<>();
    private final SparseArray<BackgroundSession> portForwardingSessions = new SparseArray<>();
    /**
     * Exec sessions handed to terminalManager; hasOpenSessions and the summary counts do not
     * include this array.
     */
    private final SparseArray<SshExecSession> terminalSessions = new SparseArray<>();

    private final SessionNotifier sessionNotifier = new SessionNotifier();

    /**
     * Text log handed to connectionSessions in onCreate and appended to by addTerminalSession.
     */
    private StringBuilder logBuilder = new StringBuilder();

    private TerminalSessionManager terminalManager;

    /**
     * Maps a session type to its close routine; the Terminal case goes through
     * startTerminalSession, which calls closeTerminalSession with the flag true, and types without
     * a case are ignored.
     */
    private void closeSession(SessionType sessionType, int itemId) {
        switch (sessionType) {
            case Terminal:
                startTerminalSession(itemId, true);
                break;
            case FileSystem:
                closeSftpSession(itemId, true);
                break;
            case Background:
                closePortForwarding(itemId);
                break;
            default:
                break;
        }
    }

    /**
     * Counts terminal holders, SFTP and port-forwarding sessions but not exec sessions; the result
     * decides foreground handling and whether onUnbind stops the service.
     */
    private boolean hasOpenSessions() {
        return sessionHolders.size() != 0 ||
                sftpSessions.size() != 0 ||
                portForwardingSessions.size() != 0;
    }

    /**
     * Returns -1 when the intent has no "connection_close_item" extra, which onStartCommand treats
     * as no target.
     */
    protected long getCloseItemId(Intent intent) {
        return intent.getLongExtra("connection_close_item", -1);
    }

    /**
     * Null both when no holder exists for the id and when a holder was allocated but no session is
     * attached yet.
     */
    @Nullable
    public TerminalSession getTerminalSession(long connectionId) {
        SessionHolder holder = sessionHolders.get((int) connectionId);
        return holder != null && holder.getTerminalSession() != null ? holder.getTerminalSession() : null;
    }

    public StringBuilder getLogBuilder() {
        return logBuilder;
    }

    /**
     * Honours the "notification" preference, default on: with nothing open it leaves foreground
     * and clears all notifications, otherwise it shows the per-connection notification only if a
     * holder with an active connection exists for the id.
     */
    public void updateNotification(int connectionId) {
        if (preferences.getBoolean("notification", true)) {
            if (!hasOpenSessions()) {
                stopForeground(true);
                notificationBuilder.cancelAllNotifications();
            } else {
                ActiveConnection activeConnection = getActiveConnection(connectionId);
                if (activeConnection != null) {
                    notificationBuilder.showConnectionNotification(activeConnection, connectionId, activeConnection.getOsModelType());
                }
            }
        }
    }

    /**
     * Reserves the id before connecting so the active connection can be found while the session is
     * still being created; a holder already under this id is replaced, dropping any session it
     * held.
     */
    public void allocateTerminalSession(int sessionId, ActiveConnection activeConnection) {
        DebugLog.logInfo("SessionStorageService", "allocateTerminalSessionId with active connection = " + activeConnection);
        SessionHolder holder = new SessionHolder();
        holder.setActiveConnection(activeConnection);
        sessionHolders.put(sessionId, holder);
    }

    @Override
    public void addTerminalSession(long connectionId, TerminalSession terminalSession, boolean keepAlive) {
        // Reuses a holder made by allocateTerminalSession so its active connection is kept; a
        // holder created here has a null connection until updateActiveConnection sets it.
        SessionHolder holder = sessionHolders.get((int) connectionId);
        if (holder == null) {
            holder = new SessionHolder();
            sessionHolders.put((int) connectionId, holder);
        }

        holder.setTerminalSession(terminalSession);
        TerminalLog.log(logBuilder, "SessionStorageService", String.format("put session id %d in %s", connectionId, SessionManager.getInstance().describeStorage()));

        // The start-connection summary is shown only for a session that is kept alive.
        if (keepAlive) {
            showNotification(NotificationType.NOTIFICATION_START_CONNECTION);
        }

        // Runs last so the session is already stored when listeners are told the list changed.
        connectionSessions.notifyConnectionsChanged();
    }

    @Override
    public void addSftpSession(long sessionId, FileSystemSession fileSystemSession) {
        // A second session under the same id replaces the first.
        sftpSessions.put((int) sessionId, fileSystemSession);
        showNotification(NotificationType.NOTIFICATION_START_SFTP_SESSION);
    }

    @Override
    public void addPortForwardingSession(long sessionId, BackgroundSession backgroundSession) {
        portForwardingSessions.put((int) sessionId, backgroundSession);
        showNotification(NotificationType.NOTIFICATION_START_PORT_FORWARDING);
        // Both the summary and the listener notification run after the put, so their counts
        // include the new session.
        portForwardingManager.notifyConnectionsChanged();
    }

    public FileSystemSession getSftpSession(long fileSystemSessionId) {
        return sftpSessions.get((int) fileSystemSessionId);
    }

    @Nullable
    public ActiveConnection getActiveConnection(int activeConnectionId) {
        SessionHolder holder = sessionHolders.get(activeConnectionId, null);
        return holder != null ? holder.getActiveConnection() : null;
    }

    public SessionNotifier getSessionNotifier() {
        return sessionNotifier;
    }

    /**
     * Does nothing for an id without a holder; the put re-stores the same holder object.
     */
    public void updateActiveConnection(int sessionID, ActiveConnection activeConnection) {
        DebugLog.logInfo("SessionStorageService", "updateActiveConnection with ActiveConnection = " + activeConnection);
        SessionHolder holder = sessionHolders.get(sessionID);
        if (holder != null) {
            holder.setActiveConnection(activeConnection);
            sessionHolders.put(sessionID, holder);
        }
    }

    public BackgroundSession getPortForwardingSession(long connectionId) {
        return portForwardingSessions.get((int) connectionId);
    }

    public SessionHolder getSessionHolder(int sessionId) {
        return sessionHolders.get(sessionId, null);
    }

    /**
     * Binder for in-process clients: getService returns this instance, so callers invoke its
     * methods directly without IPC.
     */
    public class LocalBinder extends Binder {
        public SessionStorageService getService() {
            return SessionStorageService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.logDebug("SessionStorageService", "onCreate = " + this.toString());
        // The preferences and notifier must exist before the helpers below receive them, and the
        // notification methods that read preferences cannot run before onCreate.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        notificationBuilder = new ConnectionNotifier(this);
        connectionSessions = new TerminalSessionHelper(this, sessionNotifier, notificationBuilder, sessionHolders);
        portForwardingManager = new PortForwardingManager(this, sessionNotifier, notificationBuilder, portForwardingSessions);
        sftpManager = new SftpSessionLauncher(this, sessionNotifier, notificationBuilder, sftpSessions);
        terminalManager = new TerminalSessionManager(this, sessionNotifier, notificationBuilder, terminalSessions);

        connectionSessions.setDebugLog(logBuilder);
        // Registration lets the @Subscribe timer methods receive their events; onDestroy
        // unregisters.
        EventBusHolder.getEventBus().register(this);
    }

    /**
     * With sessions open it promotes the service to foreground with a summary built from the
     * holder, SFTP and port-forwarding counts, for example 2, 1 and 0 for two terminals and one
     * SFTP session; with none it stops foreground and cancels everything.
     */
    public void showNotification(NotificationType type) {
        if (preferences.getBoolean("notification", true)) {
            if (!hasOpenSessions()) {
                stopForeground(true);
                notificationBuilder.cancelAllNotifications();
            } else {
                startForeground(ConnectionNotifier.notificationGroupId, notificationBuilder.buildSummaryNotification(type, sessionHolders.size(), sftpSessions.size(), portForwardingSessions.size()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logDebug("SessionStorageService", "onDestroy = " + this.toString());
        // Runs while sessions are still stored, so the summary is built from the counts before
        // closeAllSessions removes them.
        showNotification(NotificationType.NOTIFICATION_DESTROY_SERVICE);
        closeAllSessions();
        EventBusHolder.getEventBus().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent or one without an action is ignored.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();

            if ("action_close_chosen_connection".equals(action)) {
                long itemId;
                itemId = getCloseItemId(intent);

                // -1 means no id was supplied; the id is narrowed to int to match the array keys.
                if (itemId != -1) {
                    closeSession(SessionType.Terminal, (int) itemId);
                }
            } else if ("action_close_port_forwarding_rule".equals(action)) {
                long itemId;
                itemId = getCloseItemId(intent);
                if (itemId != -1) {
                    closeSession(SessionType.Background, (int) itemId);
                }
            }
        }
        // START_NOT_STICKY: if the system kills the process the service is not recreated until it
        // is started again.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.logDebug("SessionStorageService", "onBind = " + this.toString());
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.logDebug("SessionStorageService", "onUnbind = " + this.toString());
        // A service still holding sessions keeps running after its last client unbinds.
        if (!hasOpenSessions()) stopSelf();
        return super.onUnbind(intent);
    }

    /**
     * Delegates to closeTerminalSession on connectionSessions, passing isSessionClosed through;
     * closeSession calls it for terminal items.
     */
    public void startTerminalSession(int sessionId, boolean isSessionClosed) {
        connectionSessions.closeTerminalSession(sessionId, isSessionClosed);
    }

    /**
     * Closes terminal, SFTP and port-forwarding sessions in that order; exec sessions in
     * terminalManager are not touched.
     */
    public void closeAllSessions() {
        stopConnectionSessions();
        closeAllSftpSessions();
        closeAllPortForwardings();
    }

    /**
     * Differs from closeAllSessions only in the terminal step, which calls
     * closeDisconnectedSessions instead of closeAllSessions.
     */
    public void releaseAllSessions() {
        clearConnectionSessions();
        closeAllSftpSessions();
        closeAllPortForwardings();
    }

    public void stopConnectionSessions() {
        connectionSessions.closeAllSessions();
    }

    public void clearConnectionSessions() {
        connectionSessions.closeDisconnectedSessions();
    }

    public void closeSftpSession(long sessionId, boolean showNotification) {
        sftpManager.closeSession(sessionId, showNotification);
    }

    public void closePortForwarding(long pfId) {
        // Serialises closes on the service monitor; PortForwardingManager.closePortForwarding is
        // also synchronized, on the manager.
        synchronized (this) {
            portForwardingManager.closePortForwarding(pfId);
        }
    }

    public void startConnectionSession(Connection connection) {
        connectionSessions.closeSessionsForHost(connection);
    }

    public List<Integer> getConnectionSessionIds() {
        return connectionSessions.getSessionIds();
    }

    public List<Integer> getSftpSessionIds() {
        return sftpManager.getSessionIds();
    }

    public List<ActiveConnection> getActiveConnections() {
        return connectionSessions.getActiveConnections();
    }

    public void openPortForwarding(Connection connection, IPFRule rule, long pfId) {
        portForwardingManager.openPortForwarding(connection, rule, pfId);
    }


    public void closeAllPortForwardings() {
        portForwardingManager.closeAllPortForwardings();
    }

    public List<Integer> getPortForwardingSessionIds() {
        return portForwardingManager.getPortForwardingIds();
    }

    public void closeAllSftpSessions() {
        sftpManager.closeAllSessions();
    }

    public void startSftpSession(Connection connection, int sessionID, SessionCallback sessionCallback) {
        sftpManager.connect(connection, sessionID, sessionCallback);
    }

    /**
     * Unlike showNotification it never leaves foreground: with nothing open it does nothing,
     * otherwise it rebuilds the summary with NOTIFICATION_NONE.
     */
    public void refreshNotification() {
        if (preferences.getBoolean("notification", true)) {
            if (hasOpenSessions()) {
                startForeground(ConnectionNotifier.notificationGroupId, notificationBuilder
                        .buildSummaryNotification(NotificationType.NOTIFICATION_NONE, sessionHolders.size(), sftpSessions.size(), portForwardingSessions.size()));
            }
        }
    }

    /**
     * Ignores both the preference and the open-session count.
     */
    public void hideNotification() {
        stopForeground(true);
        notificationBuilder.cancelAllNotifications();
    }

    public void startTerminalConnection(Connection connection, String terminalType, SessionCallback sessionCallback, ConnectionSettings connectionSettings,
                                        CommandTask.OutputListener listener, boolean withLogs) {
        // Passes -1 as the session id, so the identity and dismiss callbacks in
        // openTerminalSession look up id -1.
        terminalManager.openTerminalSession(connection, terminalType, -1, sessionCallback, connectionSettings, listener, withLogs);
    }

    public void startSshConnection(Connection connection, TerminalSettings terminalSettings, int sessionID,
                                   SessionCallback sessionCallback, boolean forceAuth, boolean withLogs) {
        connectionSessions.connect(connection, terminalSettings, sessionID, sessionCallback, forceAuth, withLogs);
    }

    public TerminalSessionManager getTerminalManager() {
        return terminalManager;
    }

    public TerminalSessionHelper getConnectionSessionManager() {
        return connectionSessions;
    }

    /**
     * Starts a one-shot timer only when the timeout is non-negative, a terminal holder or
     * port-forwarding session exists (SFTP sessions are not counted here) and no timer is pending.
     * With a timeout of 30000 ms it logs 30 and closes all sessions 30 s later; onTick does
     * nothing because the interval equals the whole timeout. The field is cleared only by
     * stopBackgroundTimer, so after firing no new timer starts until a stop event arrives.
     */
    @Subscribe
    public void startBackgroundTimer(BackgroundTimeoutEvent event) {
        if (event.timeout >= 0 && !(sessionHolders.size() == 0 && portForwardingSessions.size() == 0) && backgroundTimer == null) {
            DebugLog.logDebug("SessionStorageService", "StartBackgroundTimer with timeout = " + Integer.toString((int) (event.timeout / 1000)));
            backgroundTimer = new CountDownTimer(event.timeout, event.timeout) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    closeAllSessions();
                }
            };
            backgroundTimer.start();
        }
    }

    /**
     * Clearing the field lets the next BackgroundTimeoutEvent start a fresh timer; with no timer
     * pending only the log line runs.
     */
    @Subscribe
    public void stopBackgroundTimer(StopBackgroundTimerEvent event) {
        DebugLog.logDebug("SessionStorageService", "stopBackgroundTimer");
        if (backgroundTimer != null) {
            backgroundTimer.cancel();
            backgroundTimer = null;
        }
    }
}
