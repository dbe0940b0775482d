/*
 * Keeps a launch counter and the last answered version in shared preferences, held in a static
 * field that initialize or update must set before showIfNeeded reads it. The prompt appears once
 * the counter reaches 10 and the current version differs from the stored one. Either button stores
 * the version and resets the counter to 0.
 */
package com.server.auditor.ssh.client.util.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.util.MarketUtils;

/**
 * The prompt to rate the app: after some launches, once per version that the user has not reviewed
 * or declined yet.
 */
public class DialogHelper {

    private static final String LAUNCH_COUNT = "rate_dialog_launch_count";
    private static final String LAST_REVIEWED_VERSION = "last_reviewed_version";
    private static final int LAUNCHES_BEFORE_PROMPT = 10;

    private static SharedPreferences sPreferences;

    public static void initialize(SharedPreferences preferences) {
        sPreferences = preferences;
    }

    /**
     * Counts one more launch.
     */
    public static void update(SharedPreferences preferences) {
        sPreferences = preferences;
        // The new count is written through apply, which updates the in-memory values at once, so
        // later reads in this process already see it.
        preferences.edit().putInt(LAUNCH_COUNT, preferences.getInt(LAUNCH_COUNT, 0) + 1).apply();
    }

    public static void showIfNeeded(final Activity activity) {
        final String version = AppUtils.getAppVersion(activity);
        // Both conditions must pass. At 12 launches with the stored version equal to the current
        // one, nothing shows; at 9 launches, nothing shows whatever the version.
        if (sPreferences.getInt(LAUNCH_COUNT, 0) < LAUNCHES_BEFORE_PROMPT
                || version.equals(sPreferences.getString(LAST_REVIEWED_VERSION, null))) {
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        // If no app handles the market URL, the ActivityNotFoundException is
                        // caught and printed, so it does not propagate out of the click.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(MarketUtils.getMarketUrl(activity))));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Either answer ends the prompt for this version; a later one asks again.
                sPreferences.edit().putString(LAST_REVIEWED_VERSION, version)
                        .putInt(LAUNCH_COUNT, 0).apply();
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_label_rate_us)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.settings_label_rate_us, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }
}
