package com.server.auditor.ssh.client.models;

/**
 * A stored item that is synced: its local row id, its id on the server and its sync status.
 */
public interface SyncItem {
    long getIdInDatabase();

    void setIdInDatabase(long id);

    long getIdOnServer();

    /**
     * Records the item's sync state as an int status code.
     */
    void setStatus(int status);
}
