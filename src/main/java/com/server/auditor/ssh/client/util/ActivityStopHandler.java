package com.server.auditor.ssh.client.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.session.events.BackgroundTimeoutEvent;

/**
 * Starts the background timer of the sessions when the main screen goes away, with the timeout
 * that the settings give (seconds, 300 by default).
 */
public class ActivityStopHandler {

    private static final String DEFAULT_TIMEOUT_SECONDS = "300";

    public static void onActivityStopped(Activity activity) {
        // A rotation stops the screen without leaving it.
        if (activity.isChangingConfigurations()) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The setting is stored as a string. parseLong throws if the string is not a whole number.
        String seconds = preferences.getString(
                activity.getString(R.string.settings_key_background_timeout), DEFAULT_TIMEOUT_SECONDS);
        // Seconds become milliseconds: the default 300 gives 300000.
        EventBusHolder.getEventBus().post(new BackgroundTimeoutEvent(Long.parseLong(seconds) * 1000L));
    }
}
