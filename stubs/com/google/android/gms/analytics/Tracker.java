package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker (Play services, not served): sends nothing, but keeps
 * the hits it is given, each with the screen name set before it ("&cd").
 */
public class Tracker {

    private static final List<Map<String, String>> sHits = new ArrayList<>();
    private String mScreenName;

    /** Sets the screen name of the following hits. */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /** Kept, not sent. */
    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        if (mScreenName != null) {
            kept.put("&cd", mScreenName);
        }
        synchronized (sHits) {
            // The hit stays in memory for getHits; the real tracker dispatches it instead.
            sHits.add(kept);
        }
    }

    /** For tests only: the hits of every tracker so far. */
    public static List<Map<String, String>> getHits() {
        synchronized (sHits) {
            return new ArrayList<>(sHits);
        }
    }
}
