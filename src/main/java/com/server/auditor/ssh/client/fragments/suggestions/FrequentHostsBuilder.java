/*
 * Builds two results from the saved hosts and the connection history. The first is a suggestion
 * item for every host, plus each history entry not already represented. The second is up to three
 * of the most used hosts. The constructor does all the work, so the getters only return lists that
 * are already filled.
 */
package com.server.auditor.ssh.client.fragments.suggestions;

import android.support.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.hosts.HostAliasComparator;
import com.server.auditor.ssh.client.adapters.hosts.HostInteractionComparator;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.items.SuggestionItem;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.items.SuggestionItemFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class FrequentHostsBuilder {
    private final List<SuggestionItem> suggestions = new ArrayList<>();
    private final List<Host> frequentHosts;

    public FrequentHostsBuilder(List<Host> hosts, List<UsedHost> usedHosts) {
        frequentHosts = selectFrequentHosts(hosts);
        suggestions.clear();
        // Every host becomes an item. A history entry is appended only when no item already in the
        // list returns an equal value from getUsedHost. This check also covers entries appended in
        // this loop, so repeats within usedHosts collapse to one.
        suggestions.addAll(SuggestionItemFactory.createFromHosts(hosts, R.string.suggestions));
        for (UsedHost item : usedHosts)
            if (!containsUsedHost(suggestions, item))
                suggestions.add(SuggestionItemFactory.createFromUsedHost(item, R.string.suggestions));
    }

    @NonNull
    private List<Host> selectFrequentHosts(List<Host> hosts) {
        final HostAliasComparator aliasComparator = new HostAliasComparator();
        final HostInteractionComparator interactionComparator = new HostInteractionComparator();
        // Sorting a copy leaves the caller's host list in its original order.
        List<Host> sortedHosts = new ArrayList<>(hosts.size());
        sortedHosts.addAll(hosts);
        // Most used first, then by interaction, then by alias
        Collections.sort(sortedHosts, new Comparator<Host>() {
            @Override
            public int compare(Host host1, Host host2) {
                // Comparing host2 to host1 puts higher counters first. The interaction comparator
                // is also called with its arguments reversed, and only the alias order is
                // ascending.
                int result = Integer.valueOf(host2.getUseCounter()).compareTo(host1.getUseCounter());
                if (result == 0)
                    result = interactionComparator.compare(host2, host1);
                if (result == 0)
                    result = aliasComparator.compare(host1, host2);
                return result;
            }
        });
        List<Host> ret = new ArrayList<>();
        for (Host item : sortedHosts) {
            // Hosts with a counter of zero or less are skipped. For example, sorted counters 5, 2,
            // 2, 1, 0 give the first three hosts, while counters 4, 0, 0 give just one.
            if (item.getUseCounter() <= 0)
                continue;
            ret.add(item);
            if (ret.size() >= 3)
                break;
        }
        return ret;
    }

    private boolean containsUsedHost(List<SuggestionItem> fHosts, UsedHost uHost) {
        for (SuggestionItem host : fHosts)
            if (uHost.equals(host.getUsedHost()))
                return true;
        return false;
    }

    @NonNull
    public List<SuggestionItem> getSuggestions() {
        return suggestions;
    }

    public List<Host> getFrequentHosts() {
        return frequentHosts;
    }
}
