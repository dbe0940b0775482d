/*
 * Callbacks through which the shell transport hands out received output and errors.
 */
package com.valmenex.terminal.transport.ssh.connection;

public interface ShellListener {
    void onError(Exception e);
    void onData(byte[] data, int i);
    void onFatalError(Exception e);
}
