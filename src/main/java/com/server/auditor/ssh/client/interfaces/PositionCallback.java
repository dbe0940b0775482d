package com.server.auditor.ssh.client.interfaces;

/**
 * Passes on the id of the selected item as a long.
 */
public interface PositionCallback {
    void setSelectedId(long id);
}
