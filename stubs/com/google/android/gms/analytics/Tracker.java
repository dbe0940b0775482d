package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker (Play services, not served): records nothing and sends
 * nothing.
 */
public class Tracker {

    /** Sets the screen name of the following hits; not recorded. */
    public void a(String screenName) {
    }

    /** Not recorded, not sent. */
    public void send(Map<String, String> hit) {
    }
}
