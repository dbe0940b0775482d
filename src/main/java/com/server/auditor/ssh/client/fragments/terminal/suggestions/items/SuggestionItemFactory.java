/*
 * Static helpers turn connections, history entries, discovered network services and plain commands
 * into SuggestionItem rows. For connection-based items, toQuery builds the quick connect line,
 * which is used both as the subtitle and as the query. Items from an unresolved service carry no
 * connection and are marked in progress.
 */
package com.server.auditor.ssh.client.fragments.terminal.suggestions.items;

import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds suggestion items from hosts, history entries, discovered services and commands. The query
 * of a connection is the quick connect line that opens it, such as "ssh user@host -p 2222".
 */
public final class SuggestionItemFactory {

    private SuggestionItemFactory() {
    }

    /**
     * The result depends on the connection type: telnet, local, or anything else as SSH or mosh. A
     * null host becomes an empty string.
     */
    static String toQuery(Connection connection) {
        String host = connection.getHost() == null ? "" : connection.getHost();
        if (connection.getType() == ConnectionType.telnet) {
            TelnetProperties telnet = connection.getTelnetProperties();
            StringBuilder query = new StringBuilder("telnet ");
            if (telnet != null && !TextUtils.isEmpty(telnet.getUser())) {
                query.append("-l ").append(telnet.getUser()).append(' ');
            }
            query.append(host);
            if (telnet != null && telnet.getPort() != null && telnet.getPort() != 0) {
                query.append(' ').append(telnet.getPort());
            }
            return query.toString();
        }
        if (connection.getType() == ConnectionType.local) {
            // A local connection's query is only its host text.
            return host;
        }
        SshProperties ssh = connection.getSafeSshProperties();
        StringBuilder query = new StringBuilder(ssh.isUseMosh() ? "mosh " : "ssh ");
        if (!TextUtils.isEmpty(ssh.getUser())) {
            query.append(ssh.getUser()).append('@');
        }
        query.append(host);
        // Port 22, 0 or null adds no flag. Example: user "admin", host "h" and port 2222 give "ssh
        // admin@h -p 2222", or "mosh admin@h -p 2222" with mosh on.
        if (ssh.getPort() != null && ssh.getPort() != 0 && ssh.getPort() != 22) {
            query.append(" -p ").append(ssh.getPort());
        }
        return query.toString();
    }

    private static SuggestionItem fromConnection(Connection connection, UsedHost usedHost, int section) {
        // An empty alias falls back to the host as the title.
        String title = !TextUtils.isEmpty(connection.getAlias()) ? connection.getAlias() : connection.getHost();
        return new SuggestionItem(title, toQuery(connection), section, toQuery(connection), null,
                connection, usedHost, 0, false);
    }

    public static SuggestionItem createFromHost(Connection host, int section) {
        return fromConnection(host, null, section);
    }

    public static List<SuggestionItem> createFromHosts(List<? extends Connection> hosts, int section) {
        List<SuggestionItem> items = new ArrayList<>(hosts.size());
        for (Connection host : hosts) {
            items.add(createFromHost(host, section));
        }
        return items;
    }

    public static SuggestionItem createFromUsedHost(UsedHost usedHost, int section) {
        return fromConnection(usedHost, usedHost, section);
    }

    /**
     * A command item only fills the query, for example "ssh " for the ssh hint.
     */
    public static SuggestionItem createFromCommand(String title, int section, String query) {
        return new SuggestionItem(title, null, section, query, null, null, null, 0, false);
    }

    public static SuggestionItem createFromDiscovery(String title, int iconResId, int section, String command) {
        // A discovery item has an empty query and carries its command instead.
        return new SuggestionItem(title, null, section, "", command, null, null, iconResId, false);
    }

    /**
     * An SSH host at the service's address and port, named after the service; in progress while
     * the address is not resolved.
     */
    public static SuggestionItem createFromServiceInfo(NsdServiceInfo info, int section) {
        boolean resolved = info.getHost() != null;
        // Before resolution the service name stands in as the address, so the query still shows
        // something.
        String address = resolved ? info.getHost().getHostAddress() : info.getServiceName();
        SshProperties ssh = new SshProperties();
        // A port that is not positive becomes 22, which toQuery then leaves out of the line.
        ssh.setPort(info.getPort() > 0 ? info.getPort() : 22);
        Host host = new Host(address, info.getServiceName(), ssh);
        return new SuggestionItem(info.getServiceName(), toQuery(host), section, toQuery(host), null,
                resolved ? host : null, null, 0, !resolved);
    }
}
