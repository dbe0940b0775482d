/*
 * Callback interface passing a changed query string to its listener.
 */
package com.server.auditor.ssh.client.interfaces;

public interface StringListener {
    void onQueryChanged(String query);
}
