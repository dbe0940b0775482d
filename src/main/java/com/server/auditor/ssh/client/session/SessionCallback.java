package com.server.auditor.ssh.client.session;

import com.valmenex.terminal.session2.base.SessionBase;

/**
 * Told when a session that the service opened starts, stops with a result code, or disconnects.
 */
public interface SessionCallback {
    void onSessionStarted(SessionBase session);

    /**
     * Only a result code is given, with no session.
     */
    void onSessionStopped(int result);

    void onSessionDisconnected(SessionBase session);
}
