/*
 * Keeps one process-wide link to the bound SessionStorageService and passes session requests
 * through to it. attach starts and binds the service; onServiceConnected stores the binder's
 * service and runs the intent handlers that postIntentHandler queued while no service was present,
 * and from then on postIntentHandler runs them at once. New terminal sessions get their id from
 * addActiveConnection, which takes one more than the highest current id. This class's own log
 * lines go into logBuffer, read with getLog, while getServiceLog returns the service's log.
 */
package com.server.auditor.ssh.client.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.valmenex.terminal.session2.BackgroundSession;
import com.valmenex.terminal.session2.FileSystemSession;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.transport.ssh.exec.CommandTask;
import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.logging.DebugLog;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.session.service.SessionHolder;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.ssh.settings.ConnectionSettings;
import com.server.auditor.ssh.client.ssh.settings.TerminalSettings;
import com.valmenex.terminal.transport.base.TerminalLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide entry point to SessionStorageService. Most calls are skipped or return empty
 * results while the service is not bound. storeActiveConnection, onConnectionChanged,
 * addActiveConnection and getServiceLog have no such check and need a bound service.
 */
public final class SessionManager implements ServiceConnection {

    private static final String TAG = "SessionManager";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SessionManager instance;
    /**
     * Assigned only in onServiceConnected and cleared only in attach; every null check below reads
     * this field.
     */
    private SessionStorageService sessionStorageService;
    /**
     * Appended to by TerminalLog for this class's own events and handed out as-is by getLog.
     */
    private StringBuilder logBuffer;
    /**
     * Holds handlers waiting for the service to bind.
     */
    private BlockingQueue<SshNavigationDrawerActivity.StartIntentHandler> pendingTasks;

    private SessionManager() {
        logBuffer = new StringBuilder();
        pendingTasks = new LinkedBlockingQueue<>();
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public List<Integer> getTerminalSessions() {
        List<Integer> terminalSessionIds;

        // While unbound a new empty list comes back, so callers can iterate without a null check.
        if (sessionStorageService == null) {
            TerminalLog.log(
                    logBuffer,
                    TAG,
                    "getTerminalSessionIDs" + " returns " + "new ArrayList()"
            );
            terminalSessionIds = new ArrayList<>();
            return terminalSessionIds;
        }

        terminalSessionIds = sessionStorageService.getConnectionSessionIds();

        return terminalSessionIds;
    }

    /**
     * Null while unbound, like the other lookups below.
     */
    public BackgroundSession getBackgroundSession(long sessionId) {
        if (sessionStorageService != null) {
            return sessionStorageService.getPortForwardingSession(sessionId);
        }
        return null;
    }

    public ActiveConnection getActiveConnection(int sessionId) {
        if (sessionStorageService == null) {
            // Logs while unbound and then returns null, so callers must handle null.
            DebugLog.logError(TAG, "getTerminalSession()" + " and mSessionStorageService" + " = null");
        }

        if (sessionStorageService != null) {
            return sessionStorageService.getActiveConnection(sessionId);
        }

        return null;
    }

    /**
     * CredentialSaver.updatePassword calls this after saving a new password, to replace the
     * connection the service holds for that session.
     */
    public void storeActiveConnection(int sessionId, ActiveConnection activeConnection) {
        sessionStorageService.updateActiveConnection(sessionId, activeConnection);
    }

    public SessionHolder getSessionById(int sessionId) {
        if (sessionStorageService == null) {
            DebugLog.logError(TAG, "getTerminalSession()" + " and mSessionStorageService" + " = null");
        }

        if (sessionStorageService != null) {
            return sessionStorageService.getSessionHolder(sessionId);
        }

        return null;
    }

    public TerminalSession getTerminalSession(int sessionId) {
        if (sessionStorageService == null) {
            DebugLog.logError(TAG, "getTerminalSession()" + " and mSessionStorageService" + " = null");
        }

        if (sessionStorageService != null) {
            TerminalSession terminalSession =
                    sessionStorageService.getTerminalSession((long) sessionId);
            return terminalSession;
        }

        return null;
    }

    public FileSystemSession getSftpSession(int sessionId) {
        if (sessionStorageService != null) {
            FileSystemSession fileSystemSession =
                    sessionStorageService.getSftpSession((long) sessionId);
            return fileSystemSession;
        }
        return null;
    }

    /**
     * Synchronized on this, the lock also used by addActiveConnection, postIntentHandler and
     * onServiceConnected, so it does not run while onServiceConnected is setting the service.
     */
    public synchronized List<ActiveConnection> getActiveConnections() {
        List<ActiveConnection> activeConnectionList;

        // an empty list is returned while the service is not bound
        if (sessionStorageService == null) {
            Log.e(TAG, "getActiveTerminalConnection() and mSessionStorageService" + "  = null");
            activeConnectionList = new CopyOnWriteArrayList<>();
        } else {
            activeConnectionList = sessionStorageService.getActiveConnections();
        }

        return activeConnectionList;
    }

    public void onConnectionChanged(int sessionId) {
        // Asks the service to update the notification for this one session.
        sessionStorageService.updateNotification(sessionId);
    }

    public void showNotification() {
        if (sessionStorageService != null) {
            sessionStorageService.refreshNotification();
        }
    }

    public void hideNotification() {
        if (sessionStorageService != null) {
            sessionStorageService.hideNotification();
        }
    }

    public void releaseCallbacks() {
        if (sessionStorageService != null) {
            sessionStorageService.closeAllSftpSessions();
        }
    }

    public void closeAllTerminalSessions() {
        TerminalLog.log(logBuffer, TAG, "closeAllTerminalSessions");

        if (sessionStorageService != null) {
            sessionStorageService.stopConnectionSessions();
        }
    }

    public void onUserLoggedIn() {
        // Writes the same log text as onNetworkLost, but asks the service to close all sessions
        // rather than release them.
        TerminalLog.log(logBuffer, TAG, "closeAllSessions");
        if (sessionStorageService != null) {
            sessionStorageService.closeAllSessions();
        }
    }

    public void onNetworkLost() {
        TerminalLog.log(logBuffer, TAG, "closeAllSessions");
        if (sessionStorageService != null) {
            sessionStorageService.releaseAllSessions();
        }
    }

    public void closeTerminalSession(int sessionId, boolean isKill) {
        TerminalLog.log(logBuffer, TAG, "closeTerminalSession");
        if (sessionStorageService != null) {
            sessionStorageService.startTerminalSession(sessionId, isKill);
        }
    }

    /**
     * Uses the same long id that getBackgroundSession looks up.
     */
    public void removeBackgroundSession(long sessionId) {
        if (sessionStorageService != null) {
            sessionStorageService.closePortForwarding(sessionId);
        }
    }

    public void closeSession(long sessionId, boolean isKill) {
        if (sessionStorageService != null) {
            sessionStorageService.closeSftpSession(sessionId, isKill);
        }
    }

    public void closeSessions(Connection connection) {
        TerminalLog.log(logBuffer, TAG, "closeTerminalSession");
        if (sessionStorageService != null) {
            sessionStorageService.startConnectionSession(connection);
        }
    }

    public void connectSftpSession(Connection connection, int sessionId, SessionCallback callback) {
        TerminalLog.log(logBuffer, TAG, "connectSftpSession");
        if (sessionStorageService != null) {
            sessionStorageService.startSftpSession(connection, sessionId, callback);
        }
    }

    public int addActiveConnection(Connection connectionData) {
        List<Integer> sessions = sessionStorageService.getConnectionSessionIds();
        int sessionId = 0;

        synchronized (this) {
            // Ids are one past the current maximum: with ids [0, 2, 5] the new one is 6, and with
            // none it is 0. Gaps such as 1 are not reused here.
            if (sessions.size() > 0) {
                sessionId = Collections.max(sessions) + 1;
            }

            ActiveConnection activeConnection = new ActiveConnection(connectionData);
            activeConnection.setId(sessionId);
            sessionStorageService.allocateTerminalSession(sessionId, activeConnection);
        }

        DebugLog.logDebug(TAG, String.format(
                "allocateNextTerminalSessionId for %s; return sessionId = %d",
                connectionData.getHost(),
                sessionId
        ));

        return sessionId;
    }

    public void addPortForwardingRule(Connection connection, IPFRule pfr, long sessionId) {
        if (sessionStorageService != null) {
            sessionStorageService.openPortForwarding(connection, pfr, sessionId);
        }
    }

    public void connectSshSession(
            final Connection connectionData,
            final String sid,
            final SessionCallback callback,
            final ConnectionSettings connectionSettings,
            final CommandTask.OutputListener listener,
            final boolean isActiveHop
    ) {
        // While unbound the request is dropped with nothing logged and the callback is not called
        // here, so a caller learns of it only by checking isServiceUnbound.
        if (sessionStorageService != null) {
            sessionStorageService.startTerminalConnection(
                    connectionData,
                    sid,
                    callback,
                    connectionSettings,
                    listener,
                    isActiveHop);
        }
    }

    public void openSession(
            Connection connectionData, TerminalSettings terminalSettings,
            int sessionId, SessionCallback callback, boolean useGrid, boolean restoreParams) {
        // Dropped the same way as connectSshSession when unbound.
        if (sessionStorageService != null) {
            sessionStorageService.startSshConnection(connectionData, terminalSettings,
                    sessionId, callback, useGrid, restoreParams);
        }
    }

    /**
     * The queue is unbounded, so put does not wait for a drain. An interrupt during put drops the
     * task.
     */
    public void postIntentHandler(SshNavigationDrawerActivity.StartIntentHandler task) {
        if (pendingTasks == null) {
            pendingTasks = new LinkedBlockingQueue<>();
        }
        try {
            pendingTasks.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Queueing and draining share this lock with onServiceConnected, so a handler posted
        // before binding waits in the queue for onServiceConnected, and one posted after binding
        // runs right here on the caller's thread.
        synchronized (this) {
            if (sessionStorageService != null) {
                runPendingTasks();
            }
        }
    }

    private void runPendingTasks() {
        // Callers hold this object's lock; handlers run in queue order on the calling thread while
        // it is held, and a handler that calls back into synchronized methods here re-enters the
        // same lock.
        while (!pendingTasks.isEmpty()) {
            pendingTasks.poll().handleIntent();
        }
    }

    /**
     * The reference is cleared first, so isServiceUnbound reports true until onServiceConnected.
     * startService comes before bindService because binding with flags 0 does not create the
     * service. Starting it also keeps it alive after detach.
     */
    public void attach(Context context) {
        DebugLog.logInfo(TAG, "bindService()");
        TerminalLog.log(logBuffer, TAG, "bindService");
        sessionStorageService = null;
        context.startService(new Intent(context, SessionStorageService.class));
        context.bindService(new Intent(context, SessionStorageService.class), this, 0);
    }

    public void detach(Context context) {
        DebugLog.logInfo(TAG, "unbindService()");
        TerminalLog.log(logBuffer, TAG, "unbindService");
        // The service field is not cleared here, so calls made after detach still reach the old
        // service object; the service keeps running because attach also started it.
        context.unbindService(this);
    }

    /**
     * True from attach until onServiceConnected, and before the first bind.
     */
    public boolean isServiceUnbound() {
        return sessionStorageService == null;
    }

    /**
     * Port forwarding session ids, or a new empty list while unbound.
     */
    public List<Integer> getActiveRules() {
        if (sessionStorageService == null) {
            return new ArrayList<>();
        }
        return sessionStorageService.getPortForwardingSessionIds();
    }

    public List<Integer> getSftpSessions() {
        if (sessionStorageService == null) {
            return new ArrayList<>();
        }
        return sessionStorageService.getSftpSessionIds();
    }

    public StringBuilder getServiceLog() {
        // The service keeps its own log, separate from the logBuffer returned by getLog.
        return sessionStorageService.getLogBuilder();
    }

    public StringBuilder getLog() {
        return logBuffer;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (this) {
            DebugLog.logInfo(TAG, "onServiceConnected()");
            TerminalLog.log(logBuffer, TAG, "onServiceConnected");
            // The cast holds only for the local binder of an in-process service; any other binder
            // type throws ClassCastException.
            sessionStorageService = ((SessionStorageService.LocalBinder) iBinder).getService();
            // Runs under the same lock as postIntentHandler's check, so each handler queued before
            // binding runs once, here.
            runPendingTasks();
        }
    }

    /**
     * The service reference is kept here. isServiceUnbound stays false after a disconnect until
     * attach is called again.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        TerminalLog.log(logBuffer, TAG, "onServiceDisconnected");
        DebugLog.logDebug(TAG, "onServiceDisconnected()");
    }

    public String describeStorage() {
        return (sessionStorageService != null ? sessionStorageService.toString() : "SessionStorageService is null");
    }
}
