package com.server.auditor.ssh.client.fragments.suggestions.hosts.items;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * A host offered for picking, such as one found on the local network: its title is the alias or
 * the address, its subtitle the address.
 */
public class ConnectionSelectFragment {
    private final Connection connection;

    public ConnectionSelectFragment(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * The alias, else the host; the first fallback only when both are empty.
     */
    public String getTitle(String... fallbacks) {
        // An empty alias falls back to the host.
        String title = !TextUtils.isEmpty(connection.getAlias()) ? connection.getAlias() : connection.getHost();
        // A null or empty fallbacks array leaves the title as the host, even if that is empty.
        if (TextUtils.isEmpty(title) && fallbacks != null && fallbacks.length > 0) {
            title = fallbacks[0];
        }
        return title;
    }

    public String getSubtitle() {
        return connection.getHost();
    }
}
