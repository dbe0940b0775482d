package com.server.auditor.ssh.client.notifications;

import android.content.Context;

/**
 * Keeps the one push token manager of the app.
 */
public class PushTokenManagerHolder {
    private static PlayServicesHandler sInstance;

    /**
     * Synchronized, so two threads cannot make two instances. The application context keeps no
     * activity alive through the static field.
     */
    public static synchronized PlayServicesHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PlayServicesHandler(context.getApplicationContext());
        }
        return sInstance;
    }
}
