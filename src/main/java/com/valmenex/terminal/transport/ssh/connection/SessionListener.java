package com.valmenex.terminal.transport.ssh.connection;

/**
 * Life cycle of an SSH session.
 */
public interface SessionListener {
    void onStarted();

    void onError(Exception e);

    void onStopped();
}
