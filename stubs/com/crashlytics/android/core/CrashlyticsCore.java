package com.crashlytics.android.core;

import android.util.Log;

/**
 * Stand-in for Crashlytics' core kit (crash reporting, not served): reports go to the device log.
 */
public class CrashlyticsCore {

    private String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void log(int priority, String tag, String msg) {
        // The user name is prefixed to the message here; Crashlytics keeps it apart.
        Log.println(priority, tag, userName != null ? userName + ": " + msg : msg);
    }
}
