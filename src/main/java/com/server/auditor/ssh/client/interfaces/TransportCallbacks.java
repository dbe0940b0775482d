/*
 * Callbacks from a transport session: status text, received data and errors, a changed session
 * file, and readiness together with the sort mode in use.
 */
package com.server.auditor.ssh.client.interfaces;

import com.valmenex.terminal.transport.files.FileModel;
import com.valmenex.terminal.transport.model.SortMode;

public interface TransportCallbacks {
    void onStatusChanged(String message);
    void onDataReceived(String data);
    void onErrorReceived(String error);
    void onSessionChanged(FileModel file);
    void onTransportReady(SortMode sortMode);
}
