package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (Play services, not served): its trackers send nothing.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        // The tracking id is ignored, and the tracker sends nothing.
        return new Tracker();
    }
}
