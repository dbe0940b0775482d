/*
 * Opens, tracks and closes SFTP file-system sessions, keeping them in the shared SparseArray keyed
 * by int connection id. connect validates the connection, builds an SshSessionProvider from its
 * SSH properties and stored preferences, and creates the session through ShellFactory.
 * startSftpSession then attaches a listener and starts the session. Outcomes are reported to
 * SessionManager and the event bus, to the SshUserInfo that shows prompts and errors, and to the
 * caller's SessionCallback. The SshUserInfo result listener lets the user retry, pick an identity
 * or dismiss, which either re-enters connect or tears the session down.
 */
package com.server.auditor.ssh.client.session.service.connect;

import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.session2.FileSystemSession;
import com.valmenex.terminal.session2.base.callback.listener.SftpSessionListener;
import com.valmenex.terminal.session2.types.SessionType;
import com.valmenex.terminal.transport.ssh.client.model.CompressionLevel;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SessionRegistry;
import com.server.auditor.ssh.client.session.SshUserInfo;
import com.server.auditor.ssh.client.session.events.SessionDisconnectedEvent;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.session.service.notification.ConnectionNotifier;
import com.server.auditor.ssh.client.session.service.notification.NotificationType;
import com.server.auditor.ssh.client.ssh.connection.ssh.SshSessionProvider;
import com.server.auditor.ssh.client.ssh.connection.terminal.ShellFactory;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.util.SshUriUtils;
import com.server.auditor.ssh.client.analytics.events.ConnectionEvents;

import java.util.ArrayList;
import java.util.List;

public class SftpSessionLauncher extends SessionLauncher<FileSystemSession> {

    public SftpSessionLauncher(SessionStorageService storageService,
                               SessionRegistry sessionRegistry,
                               ConnectionNotifier connectionHelper,
                               SparseArray<FileSystemSession> sessions) {
        super(storageService, sessionRegistry, connectionHelper, sessions);
    }

    /**
     * The listener is attached before start() so the outcome of starting is reported through it.
     * Both the finish and error paths close the session in SessionManager with disconnect=true and
     * post a SessionDisconnectedEvent with the connection id narrowed to int. Finish reports
     * onSessionDisconnected, while error reports onSessionStopped(1).
     */
    private void startSftpSession(final Connection connection,
                                  final SessionCallback callback,
                                  final SshUserInfo info,
                                  final FileSystemSession sftpSession) {
        sftpSession.setListener(new SftpSessionListener() {

            @Override
            public void onFinished() {
                SessionManager.getInstance().closeSession(connection.getId(), true);
                EventBusHolder.getEventBus().post(new SessionDisconnectedEvent(SessionType.FileSystem, (int) connection.getId()));
                info.onSessionFinished();
                callback.onSessionDisconnected(sftpSession);
            }

            @Override
            public void onSuccess() {
                // Success ends the user-info interaction, tells the caller, and records the
                // connection settings as a successful attempt.
                info.finishSuccessfully();
                callback.onSessionStarted(sftpSession);
                ConnectionEvents.trackConnectionSettings(connection, true);
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onError(Exception e) {
                SessionManager.getInstance().closeSession(connection.getId(), true);
                EventBusHolder.getEventBus().post(new SessionDisconnectedEvent(SessionType.FileSystem, (int) connection.getId()));
                // The message shown comes from the session's last error, not from the exception
                // passed to this method.
                info.reportFailure(sftpSession.getLastError().getMessage());
                callback.onSessionStopped(1);
                ConnectionEvents.trackConnectionSettings(connection, false);
            }
        });

        sftpSession.start();

    }

    /**
     * Stops every tracked session, empties the array and shows a single stop notification. With no
     * sessions, nothing is stopped and no notification appears. Any exception ends the whole pass
     * and is only printed.
     */
    public void closeAllSessions() {

        try {
            if (sessions.size() != 0) {
                for (int i = 0; i < sessions.size(); i++) {
                    int key = sessions.keyAt(i);
                    FileSystemSession session = sessions.get(key);
                    session.stop();
                }

                sessions.clear();

                storageService.showNotification(NotificationType.NOTIFICATION_STOP_SFTP_SESSION);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only if the id is in this launcher's array, but stops the session that SessionManager
     * returns for that id. The entry is removed even when stop throws, and the stop notification
     * appears only when disconnect is true.
     */
    public void closeSession(long connectionId, boolean disconnect) {
        if (sessions.get((int) connectionId) != null) {
            FileSystemSession session = SessionManager.getInstance().getSftpSession((int) connectionId);
            try {
                session.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sessions.remove((int) connectionId);

            if (disconnect) {
                storageService.showNotification(NotificationType.NOTIFICATION_STOP_SFTP_SESSION);
            }
        }
    }

    /**
     * Can run again through the result listener, and each run builds a fresh SshUserInfo and
     * provider from the connection it is given.
     */
    public void connect(final Connection temporaryConnection, final int sessionId, final SessionCallback callback) {
        SshUserInfo.ResultListener resultListener = new SshUserInfo.ResultListener() {
            @Override
            public void onRetry() {
                SftpSessionLauncher.this.connect(temporaryConnection, sessionId, callback);
            }

            @Override
            public void onIdentitySelected(Identity loadedIdentity) {
                // Reconnects with the connection returned by prepareConnection, so the chosen
                // identity is used from the next attempt on.
                Connection connection = prepareConnection(loadedIdentity, temporaryConnection);
                SftpSessionLauncher.this.connect(connection, sessionId, callback);
            }

            @Override
            public void onDismissed() {
                // The session is looked up by sessionId and may be null; the callback gets it as
                // is. The session is then closed with a notification, and its listener is cleared
                // so this launcher no longer receives its callbacks.
                FileSystemSession session = SessionManager.getInstance().getSftpSession(sessionId);
                callback.onSessionDisconnected(session);
                closeSession(sessionId, true);
                if (session != null) {
                    session.setListener(null);
                }
            }

            @Override
            public void onConnectionTypeSelected(ConnectionType type) {

            }
        };

        final SshUserInfo userInfo = new SshUserInfo(storageService, temporaryConnection, storageService.getSessionNotifier(), resultListener, sessionId);
        FileSystemSession sftpSession;

        // When validation fails, SshUserInfo has already shown the URI error or the username
        // prompt, and any further step comes back through resultListener.
        if (validateConnection(temporaryConnection, userInfo)) {
            SshSessionProvider provider = new SshSessionProvider(
                    SshUriUtils.makeSshUri(
                            temporaryConnection.getSafeSshProperties().getUser(),
                            temporaryConnection.getHost(),
                            temporaryConnection.getSafeSshProperties().getPort()),
                    temporaryConnection.getSafeSshProperties().getIdentity());
            provider.setChainingHost(AppComponent.getInstance().getChainHostsDBAdapter().getChainHostAppModelByConfigId(temporaryConnection.getSshProperties().getDbId()));
            provider.setSession(userInfo);
            try {
                // A missing preference defaults to 0, and the value is normalized by converting it
                // to a CompressionLevel and back.
                int compressionLevel = Integer.parseInt(AppComponent.getInstance().getPreferences().getString("compression_level_new", String.valueOf(0)));
                provider.setPortNumber(CompressionLevel.toValue(CompressionLevel.fromValue(compressionLevel)));

            } catch (NumberFormatException e) {
                // malformed stored value: keep the provider's default
            }
            provider.setColumns(60);
            provider.setProxy(temporaryConnection.getSafeSshProperties().getProxy());

            ShellFactory sftpFactory = new ShellFactory(temporaryConnection.getId(), storageService, provider);

            try {
                sftpSession = (FileSystemSession) sftpFactory.create();
            } catch (Exception e) {
                sftpSession = null;
                EventBusHolder.getEventBus().post(new SessionDisconnectedEvent(SessionType.FileSystem, (int) temporaryConnection.getId()));
                userInfo.reportFailure(storageService.getString(R.string.failed_on_create_sftp_session));
                callback.onSessionStopped(1);
                ConnectionEvents.trackConnectionSettings(temporaryConnection, false);
                Crashlytics.logException(e);
            }

            if (sftpSession != null) {
                startSftpSession(temporaryConnection, callback, userInfo, sftpSession);
            }
        }
    }

    /**
     * Returns the tracked ids in SparseArray key order, which is ascending; an empty array gives
     * an empty list.
     */
    public List<Integer> getSessionIds() {

        List<Integer> sessionIds = new ArrayList<>();

        for (int i = 0; i < sessions.size(); i++) {
            sessionIds.add(sessions.keyAt(i));
        }

        return sessionIds;
    }

}
