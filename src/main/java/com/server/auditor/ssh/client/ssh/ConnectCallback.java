package com.server.auditor.ssh.client.ssh;

/**
 * Told the id of the terminal session that a connect call opened.
 */
public interface ConnectCallback {
    /**
     * sessionId is the int id of the session that the call opened.
     */
    void onConnected(int sessionId);
}
