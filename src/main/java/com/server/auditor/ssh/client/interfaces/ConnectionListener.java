package com.server.auditor.ssh.client.interfaces;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * Actions on the items of a list screen; onItemRemoved opens the item with that id.
 */
public interface ConnectionListener {
    void onItemRemoved(long id);

    /**
     * The ids of all the items removed at once.
     */
    void onItemsRemoved(long[] ids);

    void onConnectionAdded(Connection connection);

    void onConnectionMoved(Connection connection, long id);

    void onConnectionEdited(Connection connection);

    void onConnectionDeleted(Connection connection);
}
