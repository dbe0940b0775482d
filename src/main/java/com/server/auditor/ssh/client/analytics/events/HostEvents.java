/*
 * Reports host and group analytics to the AnalyticsTracker, mostly one-time "first" milestones
 * kept in the app's shared preferences. trackFirstSshHostCreated needs a positive start time
 * already stored under "first_ssh_host_created_time". It sends the time since then, saves the host
 * id, and overwrites that key with the current time. trackTimeBeforeConnectedToFirstHost then
 * measures from that saved time. In the same way, trackFirstGroupCreated saves the group creation
 * time that trackFirstHostAddedToGroup needs. The remaining methods send plain labelled events
 * with value 0.
 */
package com.server.auditor.ssh.client.analytics.events;

import android.content.Context;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.hosts.HostsFragment;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

import java.util.List;

public class HostEvents {
    private static final String SETTINGS_CATEGORY = "Hosts";

    public static void trackSessionClosedFromToolbar() {
        AnalyticsTracker.getInstance().sendTimingLabelled(SETTINGS_CATEGORY, "Session Closed",
                "Close from toolbar", 0L);
    }

    /**
     * Runs only while the "should send" flag is true, and clears the flag once the event is sent.
     * It then counts as first only if no first host id is saved yet and no other non-deleted host
     * has an SSH config.
     */
    public static void trackFirstSshHostCreated(long createdHostId) {
        SharedPreferences preferenceManager = AppComponent.getInstance().getPreferences();

        if (!preferenceManager.getBoolean("should_send_fist_host_event", false)) {
            return;
        }

        boolean isFirst = false;
        // A saved first host id makes isFirst false from the start, so the loop stops at its first
        // pass and nothing is sent.
        if (preferenceManager.getInt("first_ssh_host_id", -1) == -1) {
            isFirst = true;
        }
        List<HostDBModel> hosts = AppComponent.getInstance().getHostDBAdapter().getItemListWhichNotDeleted();

        // Any other host with an SSH config means this one is not the first
        for (HostDBModel hostDBModel : hosts) {
            if (hostDBModel.getIdInDatabase() != createdHostId && hostDBModel.hasSshConfig()) {
                isFirst = false;
            }

            if (!isFirst) {
                break;
            }
        }

        if (isFirst) {
            // The reported value is the time between the stored start time and now. The current
            // time is then saved as the first host's creation time for later connect timing.
            long currentTime = System.currentTimeMillis();
            long hostCreatedTime = preferenceManager.getLong("first_ssh_host_created_time", 0);

            // Do not send the event if no creation start time was stored
            if (hostCreatedTime <= 0) {
                return;
            }

            AnalyticsTracker.getInstance().sendTiming(SETTINGS_CATEGORY, "Time Before Created First Host",
                    currentTime - hostCreatedTime);

            // The database id is narrowed to int because the first host id is stored and read as
            // an int.
            preferenceManager
                    .edit()
                    .putInt("first_ssh_host_id", (int) createdHostId)
                    .putLong("first_ssh_host_created_time", currentTime)
                    .putBoolean("should_send_fist_host_event", false)
                    .apply();
        }
    }

    /**
     * Measures the time from app install to the first group created. It is sent once, because the
     * "should send" flag is cleared afterwards, and nothing is sent if the install time is
     * unavailable.
     */
    public static void trackFirstGroupCreated(Context context) {
        SharedPreferences preferenceManager = AppComponent.getInstance().getPreferences();
        if (!preferenceManager.getBoolean("should_send_first_group_created_event", false)) {
            return;
        }

        Long installTime = AppUtils.getFirstInstallTime(context);
        if (installTime == null) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        AnalyticsTracker
                .getInstance()
                .sendTiming(SETTINGS_CATEGORY, "First Group Created Time", currentTime - installTime);
        // The saved creation time is the gate and the start point for trackFirstHostAddedToGroup.
        preferenceManager
                .edit()
                .putBoolean("should_send_first_group_created_event", false)
                .putLong("first_group_created_time", System.currentTimeMillis())
                .apply();
    }

    /**
     * Sends the time since the first group was created, at most once. It waits until a creation
     * time has been saved, reading 0 as absent. A null group returns before the "done" flag is
     * set, so a later call can still report.
     */
    public static void trackFirstHostAddedToGroup(GroupDBModel group) {
        SharedPreferences preferenceManager = AppComponent.getInstance().getPreferences();

        if (preferenceManager.getBoolean("first_host_added_to_group", false)) {
            return;
        }

        if (preferenceManager.getLong("first_group_created_time", 0) == 0) {
            return;
        }

        if (group == null) {
            return;
        }

        long groupCreatedTime = preferenceManager.getLong("first_group_created_time", 0);
        long currentTime = System.currentTimeMillis();
        AnalyticsTracker
                .getInstance()
                .sendTiming(SETTINGS_CATEGORY, "First Host Added To Group", currentTime - groupCreatedTime);

        preferenceManager
                .edit()
                .putBoolean("first_host_added_to_group", true)
                .apply();
    }

    /**
     * A null fragment sends nothing. Otherwise the label depends only on whether the fragment has
     * a group id.
     */
    public static void trackSessionStarted(HostsFragment hostsFragment) {
        if(hostsFragment != null) {
            String groupType = hostsFragment.getGroupId() != null ? "Host is in group" : "Host isn\u2019t in group";
            AnalyticsTracker.getInstance().sendTimingLabelled(SETTINGS_CATEGORY, "Session Started", groupType, 0L);
        }
    }

    public static void trackOsType(String osType) {
        AnalyticsTracker.getInstance().sendTimingLabelled(SETTINGS_CATEGORY, "OS Type", osType, 0L);
    }

    public static void trackSessionClosedFromHostItem() {
        AnalyticsTracker.getInstance().sendTimingLabelled(SETTINGS_CATEGORY, "Session Closed",
                "Close all from host item", 0L);
    }


    /**
     * Sends the time from first host creation to the first session on that host, once. The created
     * time defaults to the current time when missing, so comparing the two detects an absent
     * value. The int host id is widened for comparison with the session's long id.
     */
    public static void trackTimeBeforeConnectedToFirstHost(long sessionHostId) {
        SharedPreferences preferenceManager = AppComponent.getInstance().getPreferences();

        int firstHostId = preferenceManager.getInt("first_ssh_host_id", -1);
        long currentTime = System.currentTimeMillis();
        long createdTime = preferenceManager.getLong("first_ssh_host_created_time", currentTime);
        if (firstHostId != -1 && sessionHostId == firstHostId && createdTime != currentTime) {
            if (!preferenceManager.getBoolean("first_host_opened", false)) {
                AnalyticsTracker.getInstance().sendTiming(SETTINGS_CATEGORY, "Time Before Connected To First Created Host",
                        currentTime - createdTime);
                preferenceManager
                        .edit()
                        .putBoolean("first_host_opened", true)
                        .apply();
            }
        }
    }

    /**
     * Sends the time from app install to the first host edit, once, guarded by a flag. If the
     * install time is unavailable it returns without setting the flag, so a later edit can still
     * report.
     */
    public static void trackTimeBeforeEditedHostFirstTime(Context context) {
        SharedPreferences preferenceManager = AppComponent.getInstance().getPreferences();

        if (preferenceManager.getBoolean("first_time_edit_host", false)) {
            return;
        }
        Long installTime = AppUtils.getFirstInstallTime(context);

        if (installTime == null) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        AnalyticsTracker
                .getInstance()
                .sendTiming(SETTINGS_CATEGORY, "Time Before Edited Host First Time", currentTime - installTime);
        preferenceManager
                .edit()
                .putBoolean("first_time_edit_host", true)
                .apply();
    }

}
