/*
 * Callbacks for a connection list: a used host is picked, and a connection is tapped or
 * long-pressed.
 */
package com.server.auditor.ssh.client.interfaces;

import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;

public interface ConnectionSelectionListener {
    void onHostSelected(UsedHost usedHost);

    void onConnectionSelected(Connection connection);

    void onConnectionLongClick(Connection connection);
}
