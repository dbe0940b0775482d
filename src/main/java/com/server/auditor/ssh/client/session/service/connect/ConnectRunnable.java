/*
 * Bundles every argument needed to start a terminal into one immutable object and, when run,
 * passes them unchanged to TerminalSessionHelper.startMoshTerminal. The start can then be handed
 * to anything that accepts a Runnable. All inputs are fixed when the object is built, so a later
 * run uses the values captured at creation, not current ones.
 */
package com.server.auditor.ssh.client.session.service.connect;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.session.SshUserInfo;
import com.server.auditor.ssh.client.ssh.settings.TerminalSettings;

/**
 * Each field is final and set only in the constructor, so one instance always repeats the same
 * start request each time run is called.
 */
final class ConnectRunnable implements Runnable {
    private final TerminalSessionHelper service;
    private final Connection connection;
    private final String host;
    private final String user;
    private final Integer port;
    private final TerminalSettings settings;
    private final boolean interactive;
    private final SshUserInfo userInfo;
    private final SessionCallback listener;
    private final boolean reconnect;

    private ConnectRunnable(TerminalSessionHelper service, Connection connection, String host, String user,
                            Integer port, TerminalSettings settings, boolean interactive, SshUserInfo userInfo,
                            SessionCallback listener, boolean reconnect) {
        this.service = service;
        this.connection = connection;
        this.host = host;
        this.user = user;
        this.port = port;
        this.settings = settings;
        this.interactive = interactive;
        this.userInfo = userInfo;
        this.listener = listener;
        this.reconnect = reconnect;
    }

    /**
     * The only way to get an instance, because the constructor is private; callers receive it as a
     * plain Runnable.
     */
    public static Runnable create(TerminalSessionHelper service, Connection connection, String host, String user,
                                  Integer port, TerminalSettings settings, boolean interactive, SshUserInfo userInfo,
                                  SessionCallback listener, boolean reconnect) {
        return new ConnectRunnable(service, connection, host, user, port, settings, interactive, userInfo, listener, reconnect);
    }

    @Override
    public void run() {
        // The arguments are passed through in the same order they were captured.
        service.startMoshTerminal(connection, host, user, port, settings, interactive, userInfo, listener, reconnect);
    }
}
