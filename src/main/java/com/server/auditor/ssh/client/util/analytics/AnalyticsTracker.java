/*
 * Sends screen, event and timing hits to Google Analytics through one shared tracker. getInstance
 * picks the tracker on each call from the sending preference and pro mode, and loads the pro user
 * id into the shared instance. Every send method holds the instance lock and adds custom
 * dimensions: time since install and user type for screens and timings, value and action for
 * events, and the user id once loaded. Timing values go through IntervalFormatter, which turns
 * milliseconds into a bucket label and a count of units.
 */
package com.server.auditor.ssh.client.util.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.util.analytics.interval.IntervalFormatter;
import com.server.auditor.ssh.client.util.analytics.interval.IntervalScale;

public class AnalyticsTracker {
    /**
     * Left null when built with a null context, which only NoOpTracker does, so any subclass built
     * that way must override every send method.
     */
    private Tracker tracker;
    private static AnalyticsTracker instance;
    private static AnalyticsTracker noOpInstance;
    /**
     * Empty until loadUserId finds a stored id; once set it is never cleared or reloaded.
     */
    private String userId = "";

    private AnalyticsTracker(Context context) {
        if (context != null) {
            tracker = GoogleAnalytics.getInstance(context)
                    .newTracker(context.getResources().getString(R.string.ga_trackingId));
        }
    }

    /**
     * Pro users who turned sending off (only they see that setting) get the no-op tracker.
     */
    public synchronized static AnalyticsTracker getInstance() {
        // The preference defaults to true, so sending counts as enabled until the user turns it
        // off.
        boolean sendingEnabled = AppComponent.getInstance().getPreferences().getBoolean(
                TermiusApplication.getAppContext().getString(R.string.settings_key_enable_sending_ga), true);
        if (!sendingEnabled) {
            if (AppSession.getInstance().isProMode()) {
                if (noOpInstance == null) {
                    noOpInstance = new NoOpTracker();
                }
                return noOpInstance;
            }
        }
        if (instance == null) {
            instance = new AnalyticsTracker(TermiusApplication.getAppContext());
        }
        // Runs on every call but only fills userId while it is still empty; the no-op path returns
        // earlier and never loads it.
        instance.loadUserId();
        return instance;
    }

    private void loadUserId() {
        if (TextUtils.isEmpty(userId)) {
            if (AppSession.getInstance().isProMode()) {
                SharedPreferences preferences = AppComponent.getInstance().getPreferences();
                if (preferences.contains("user_id_key")) {
                    // The stored int is kept as a decimal string and sent as custom dimension 5.
                    userId = preferences.getInt("user_id_key", 0) + "";
                }
            }
        }
    }

    private String getUserType() {
        return AppSession.getInstance().isProMode() ? "Pro"
                : "Regular";
    }

    private String getFormattedElapsed() {
        // A null install time gives the label Undefined. Example: 40 hours since install is
        // 144,000,000 ms, which chooseScale puts on the days scale, so the label reads 1 - 2 days.
        Long installTime = AppUtils.getFirstInstallTime(TermiusApplication.getAppContext());
        String formattedDuration;
        if (installTime != null) {
            Long ago = System.currentTimeMillis() - installTime;
            IntervalScale scale = IntervalFormatter.chooseScale(ago);
            formattedDuration = new IntervalFormatter(scale).formatDuration(ago);
        } else {
            formattedDuration = "Undefined";
        }
        return formattedDuration;
    }

    public void sendScreen(String screen) {
        synchronized (this) {
            HitBuilders.ScreenViewBuilder screenBuilder = new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, getFormattedElapsed())
                    .setCustomDimension(2, getUserType());
            if (!TextUtils.isEmpty(userId)) {
                screenBuilder.setCustomDimension(5, userId);
            }
            // The screen name is set on the shared tracker before sending, so it stays attached to
            // later hits from this tracker.
            tracker.setScreenName(screen);
            tracker.send(screenBuilder.build());
        }
    }

    public void sendEvent(String action, int value) {
        synchronized (this) {
            // Event hits carry the value three ways: custom metric 1, custom dimension 3 as text,
            // and the event value; the action goes in dimension 4.
            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder()
                    .setCustomMetric(1, value)
                    .setCustomDimension(3, value + "")
                    .setCustomDimension(4, action)
                    .setValue(value);
            if (!TextUtils.isEmpty(userId)) {
                hitBuilder.setCustomDimension(5, userId);
            }
            tracker.send(hitBuilder.build());
        }
    }

    public void sendTiming(String action, String category, long value) {
        synchronized (this) {
            // The lock is reentrant, so the nested synchronized calls into sendTimingScaled and
            // sendTimingLabelled do not block. Example: 90,000 ms picks the seconds scale, giving
            // label 61 - 180 seconds and value 90.
            IntervalScale scale = IntervalFormatter.chooseScale(value);
            sendTimingScaled(action, category, scale, value);
        }
    }

    public void sendTimingScaled(String action, String category, IntervalScale scale, long value) {
        synchronized (this) {
            IntervalFormatter formatter = new IntervalFormatter(scale);
            // The label is the bucket text, and the sent value is the duration in whole units of
            // the scale, truncated.
            sendTimingLabelled(action, category, formatter.formatDuration(value), formatter.toUnits(value));
        }
    }

    public void sendTimingLabelled(String action, String category, String label, long value) {
        synchronized (this) {
            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder()
                    .setAction(action)
                    .setCategory(category)
                    .setLabel(label)
                    .setValue(value)
                    .setCustomDimension(1, getFormattedElapsed())
                    .setCustomDimension(2, getUserType());
            if (!TextUtils.isEmpty(userId)) {
                hitBuilder.setCustomDimension(5, userId);
            }
            tracker.send(hitBuilder.build());
        }
    }

    /**
     * Built with a null context, so its tracker stays null; each send method is overridden with an
     * empty body so that null field is never touched.
     */
    private static class NoOpTracker extends AnalyticsTracker {

        private NoOpTracker() {
            super(null);
        }

        @Override
        public void sendScreen(String screen) {
            synchronized (this) {
            }
        }

        @Override
        public void sendEvent(String action, int value) {
            synchronized (this) {
            }
        }

        @Override
        public void sendTiming(String action, String category, long value) {
            synchronized (this) {
            }
        }

        @Override
        public void sendTimingScaled(String action, String category, IntervalScale scale, long value) {
            synchronized (this) {
            }
        }

        @Override
        public void sendTimingLabelled(String action, String category, String label, long value) {
            synchronized (this) {
            }
        }
    }
}
