/*
 * Sends periodic usage statistics to the analytics tracker: object counts from a list of Countable
 * instances, and the collected shortcuts as events. Each report is gated by a timestamp stored in
 * SharedPreferences under a key the caller supplies. isExpired compares the elapsed time with the
 * caller's expiration, and markUpdated stores the current time only after every item has been
 * sent. Until a key is first written, the first install time is used as the last report time.
 */
package com.server.auditor.ssh.client.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.util.analytics.interval.CountScale;
import com.server.auditor.ssh.client.stats.host.MoshHostsWithIdentityCounter;
import com.server.auditor.ssh.client.stats.host.MoshHostsWithoutIdentityCounter;
import com.server.auditor.ssh.client.stats.host.SshHostsWithIdentityCounter;
import com.server.auditor.ssh.client.stats.host.SshHostsWithoutIdentityCounter;
import com.server.auditor.ssh.client.stats.host.TelnetHostsWithIdentityCounter;
import com.server.auditor.ssh.client.stats.host.TelnetHostsWithoutIdentityCounter;

import java.util.List;

public class StatsReporter {

    /**
     * App preferences holding one last-report timestamp, in epoch milliseconds, for each report
     * key.
     */
    private SharedPreferences preferences;
    /**
     * First install time, used as the default timestamp; if it is null, isExpired always returns
     * false and nothing is sent.
     */
    private Long defaultTimestamp;

    public StatsReporter(Context context) {
        this.preferences = AppComponent.getInstance().getPreferences();
        defaultTimestamp = AppUtils.getFirstInstallTime(context);
    }

    /**
     * Queries the counter, then sends the value as a timing scaled by CountScale in the category
     * Count Of Objects, labelled with the counter's name.
     */
    private static void reportCount(Countable countable) {
        long count = countable.getCount();
        AnalyticsTracker.getInstance().sendTimingScaled(
                "Count Of Objects",
                countable.getName(),
                new CountScale(),
                count);
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences hold the new value at
     * once, so a following isExpired call with the same key already reads it.
     */
    private void markUpdated(String key) {
        preferences.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    /**
     * Loads the host list once and hands it to all six host counters, so they scan the same
     * snapshot. Non-pro sessions get the four history counters; pro sessions get the snippet and
     * proxy counters instead and no history counters.
     */
    private Countable[] createCountables() {
        List<Host> hosts = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter();
        if (!AppSession.getInstance().isProMode()) {
            return new Countable[]{
                    new LocalHostsCounter(),
                    new SshHostsWithIdentityCounter(hosts),
                    new SshHostsWithoutIdentityCounter(hosts),
                    new TelnetHostsWithIdentityCounter(hosts),
                    new TelnetHostsWithoutIdentityCounter(hosts),
                    new MoshHostsWithIdentityCounter(hosts),
                    new MoshHostsWithoutIdentityCounter(hosts),
                    new VisibleIdentitiesCounter(),
                    new InvisibleIdentitiesCounter(),
                    new SshKeysCounter(),
                    new LocalRulesCounter(),
                    new RemoteRulesCounter(),
                    new DynamicRulesCounter(),
                    new TagsCounter(),
                    new GroupsWithIdentityCounter(),
                    new GroupsWithoutIdentityCounter(),
                    new LocalHistoryCounter(),
                    new SshHistoryCounter(),
                    new TelnetHistoryCounter(),
                    new MoshHistoryCounter()
            };
        } else {
            return new Countable[]{
                    new LocalHostsCounter(),
                    new SshHostsWithIdentityCounter(hosts),
                    new SshHostsWithoutIdentityCounter(hosts),
                    new TelnetHostsWithIdentityCounter(hosts),
                    new TelnetHostsWithoutIdentityCounter(hosts),
                    new MoshHostsWithIdentityCounter(hosts),
                    new MoshHostsWithoutIdentityCounter(hosts),
                    new VisibleIdentitiesCounter(),
                    new InvisibleIdentitiesCounter(),
                    new SshKeysCounter(),
                    new LocalRulesCounter(),
                    new RemoteRulesCounter(),
                    new DynamicRulesCounter(),
                    new TagsCounter(),
                    new GroupsWithIdentityCounter(),
                    new GroupsWithoutIdentityCounter(),
                    new SnippetsCounter(),
                    new ProxyCounter()
            };
        }
    }

    // True when more than expirationTime ms passed since the key was last marked,
    // falling back to the first install time when it was never marked.
    private boolean isExpired(long expirationTime, String key) {
        boolean isExpired = false;
        if (defaultTimestamp != null) {
            Long timeStamp = preferences.getLong(key, defaultTimestamp);
            // For example, an expiration of 86400000 ms and a stored time 90000000 ms before now
            // gives 90000000 > 86400000, so the key has expired; a difference exactly equal to the
            // expiration does not count.
            if ((System.currentTimeMillis() - timeStamp) > expirationTime)
                isExpired = true;
        }
        return isExpired;
    }

    /**
     * Sends each shortcut as an event with its 1-based position as the value; for example, [a,b]
     * sends (a,1) then (b,2).
     */
    public void reportShortcuts(final long expirationTime, String key) {
        if (isExpired(expirationTime, key)) {
            List<String> shortcuts = new ShortcutsCollector().getShortcuts();
            for (int i = 0; i < shortcuts.size(); i++) {
                AnalyticsTracker.getInstance().sendEvent(shortcuts.get(i), i+1);
            }
            // The key is stamped only after the loop ends, so if a send throws, the old timestamp
            // stays and the next call reports again.
            markUpdated(key);
        }
    }

    /**
     * Sends one scaled timing per counter, then stamps the key, so later calls with the same key
     * send nothing until expirationTime passes again.
     */
    public void reportCounts(final long expirationTime, String key) {
        if (isExpired(expirationTime, key)) {
            // Counters are built on each report, so the host list and the pro-mode choice reflect
            // the state at that moment.
            Countable[] countables = createCountables();
            for (Countable c : countables) {
                reportCount(c);
            }
            markUpdated(key);
        }
    }
}
