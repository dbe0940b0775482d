/*
 * Builds the recent-hosts list shown beside the suggestions. With an empty history it takes the
 * tail of the host list. Otherwise it lists the given frequent hosts, then up to three recent
 * connections not already covered. In both cases the list ends with a local shell entry in the
 * "other" section. The constructor fills items, and getItems returns that same list.
 */
package com.server.auditor.ssh.client.fragments.suggestions;

import android.support.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.items.SuggestionItem;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.items.SuggestionItemFactory;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.util.LocalUriHolder;

import java.util.ArrayList;
import java.util.List;

class HostListBuilder {
    private final List<SuggestionItem> items = new ArrayList<>();
    /**
     * Used only to keep the local shell out of the recent connections. The entry in the "other"
     * section is built fresh by createLocalTerminal instead.
     */
    public static final Host LOCAL_TERMINAL = new Host(LocalUriHolder.getLocalUri().getHost(), "Local Terminal", new LocalProperties("/system/bin/sh"));

    HostListBuilder(List<Host> allHostList, List<UsedHost> used, List<Host> frequent) {
        if (used.isEmpty()) {
            // No history yet: show up to the three last hosts of the list
            int i = allHostList.size() - 1;
            // Walks backwards from the last index. With five hosts it adds indexes 4, 3 and 2 in
            // that order. With one host it adds only index 0, and with none it adds nothing.
            while (i >= 0 && i >= allHostList.size() - 3) {
                items.add(SuggestionItemFactory.createFromHost(allHostList.get(i), R.string.last_hosts_title));
                i--;
            }
            addOtherSection();
        } else populateItems(used, frequent);
    }

    /**
     * A history entry linked to a saved host is replaced by that host as loaded from the database,
     * so the host's current settings are used. An entry with no host id, or whose host no longer
     * loads, is kept as the history entry itself.
     */
    private Connection resolveConnection(UsedHost host) {
        BaseConnection connection = host;
        if (host.getHostId() != null) {
            Host resolved = AppComponent.getInstance().getHostDBAdapter().getApplicationModel(host.getHostId());
            if (resolved != null)
                connection = resolved;
        }
        return connection;
    }

    private void populateItems(List<UsedHost> used, List<Host> frequentHostList) {
        items.clear();
        // Frequent hosts come first, under their own section, ahead of the recent connections.
        items.addAll(SuggestionItemFactory.createFromHosts(frequentHostList, R.string.frequently_using_hosts));
        List<Connection> recentConnectionList = collectRecentConnections(used, frequentHostList);
        items.addAll(SuggestionItemFactory.createFromHosts(recentConnectionList, R.string.recent_connections));
        addOtherSection();
    }

    private boolean containsHost(List<Host> hosts, UsedHost connection) {
        // Only entries flagged as host history are matched against the frequent hosts, and they
        // are matched by host id.
        for (Host host : hosts)
            if (connection.isHostHistory() && connection.getHostId().equals(host.getHostId()))
                return true;
        return false;
    }

    private boolean containsConnection(List<Connection> connections, Connection connection) {
        for (Connection item : connections)
            if (item.equals(connection))
                return true;
        return false;
    }

    private static Host createLocalTerminal() {
        return new Host(LocalUriHolder.getLocalUri().getHost(), "Local Terminal", new LocalProperties("/system/bin/sh"));
    }

    @NonNull
    private List<Connection> collectRecentConnections(List<UsedHost> used, List<Host> frequentHostList) {
        List<Connection> recentConnectionList = new ArrayList<>();
        for (UsedHost item : used) {
            Connection resolved = resolveConnection(item);
            // An entry is skipped when it is already shown as a frequent host, when it resolves to
            // a connection equal to one already collected, or when it equals the local shell.
            // Because duplicates are checked after resolving, two history entries that resolve to
            // equal connections give one item.
            if (!containsHost(frequentHostList, item) && !containsConnection(recentConnectionList, resolved) && !item.equals(LOCAL_TERMINAL))
                recentConnectionList.add(resolved);
            // The size check runs after every entry, whether or not it was added. Once three
            // connections are collected the loop stops, so six distinct entries give only the
            // first three.
            if (recentConnectionList.size() >= 3)
                break;
        }
        return recentConnectionList;
    }

    private void addOtherSection() {
        items.add(SuggestionItemFactory.createFromHost(createLocalTerminal(), R.string.other));
    }

    public List<SuggestionItem> getItems() {
        return items;
    }
}
