/*
 * Checks that starting the main activity records analytics events for the stored host counts and
 * for each shortcut key, and that a second report within a week sends nothing. The test seeds two
 * hosts and one shortcut row and notes how many hits Tracker already holds. It then starts the app
 * and waits until both send-time preferences are written before reading only the newer hits.
 */
package com.server.auditor.ssh.client.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.google.android.gms.analytics.Tracker;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * The app's start reports the counts of the stored objects and the shortcut keys to the analytics
 * stand-in, at most once a week.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsTest {

    /**
     * Counts the hits whose event action, category and label, under the keys &ea, &ec and &el, all
     * equal the given ones.
     */
    private static int count(List<Map<String, String>> hits, String action, String category, String label) {
        int found = 0;
        for (Map<String, String> hit : hits) {
            if (action.equals(hit.get("&ea")) && category.equals(hit.get("&ec")) && label.equals(hit.get("&el"))) {
                found++;
            }
        }
        return found;
    }

    @Test
    public void theStartReportsTheCountsOnceAWeek() throws Exception {
        HostPersister persister = new HostPersister(AppComponent.getInstance().getSyncServiceHelper());
        // Neither host has an identity, so both fall in the without-identity count.
        persister.saveHost(new Host("10.0.0.1", "one", new SshProperties()));
        persister.saveHost(new Host("10.0.0.2", "two", new SshProperties()));
        AppComponent.getInstance().getShortcutsTrainDBAdapter()
                .add(new ShortcutsTrainDBModel(new String[]{"Esc", "Tab", "Ctrl", "Alt"}, 0));
        // This offset is used later to skip hits recorded before the start.
        int before = Tracker.getHits().size();

        SshNavigationDrawerActivity activity = Launcher.start();
        SharedPreferences preferences = AppComponent.getInstance().getPreferences();
        // Waits up to 1000 × 10 ms, ten seconds, for both timestamps, which are taken to mean both
        // reports have gone out.
        for (int i = 0; i < 1000 && !(preferences.contains("last_statistic_send_time")
                && preferences.contains("last_shortcut_statistic_send_time")); i++) {
            Thread.sleep(10);
        }
        List<Map<String, String>> hits = Tracker.getHits();
        hits = hits.subList(before, hits.size());
        // Two hosts land in the 2 - 3 range, and zero hosts with an identity give 0 - 1.
        assertEquals(1, count(hits, "Count Of Objects", "Hosts Ssh (Without Identity)", "2 - 3"));
        assertEquals(1, count(hits, "Count Of Objects", "Hosts Ssh (Identity)", "0 - 1"));
        // Each shortcut key goes out as an event with its place in the list.
        boolean escFirst = false;
        boolean altFourth = false;
        for (Map<String, String> hit : hits) {
            // &cd4 carries the key name and &ev its 1-based place, so Esc is at 1 and Alt at 4.
            escFirst |= "Esc".equals(hit.get("&cd4")) && "1".equals(hit.get("&ev"));
            altFourth |= "Alt".equals(hit.get("&cd4")) && "4".equals(hit.get("&ev"));
        }
        assertTrue(escFirst);
        assertTrue(altFourth);

        // Within the week the same report sends nothing again.
        int sent = Tracker.getHits().size();
        // 604800000 ms is 7 × 24 × 3600 × 1000, one week; the timestamps just written fall inside
        // it, so nothing is sent.
        new StatsReporter(activity).reportCounts(604800000L, "last_statistic_send_time");
        new StatsReporter(activity).reportShortcuts(604800000L, "last_shortcut_statistic_send_time");
        assertEquals(sent, Tracker.getHits().size());
    }
}
