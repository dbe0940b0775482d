package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Stand-in for Crashlytics (crash reporting, not served): reports go to the device log.
 */
public class Crashlytics {

    private static final Crashlytics INSTANCE = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void logException(Throwable throwable) {
        // Only written to the device log; Crashlytics would send a non-fatal report.
        Log.w("Crashlytics", "logException", throwable);
    }
}
