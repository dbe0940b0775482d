package com.server.auditor.ssh.client.notifications;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Gets the push token that the account server may send messages to. Push messages come through
 * Google Play services, whose messaging client this build does not carry, so no token is ever
 * had and the listener hears so at once; login then goes on without one.
 */
public class PlayServicesHandler {
    private final Context mContext;
    private PushTokenListener mTokenListener;

    /**
     * Package-private; the one instance comes from PushTokenManagerHolder.
     */
    PlayServicesHandler(Context context) {
        mContext = context;
    }

    public void setTokenListener(PushTokenListener tokenListener) {
        mTokenListener = tokenListener;
    }

    public void requestToken(Context context) {
        // Answers at once, on the caller's thread. Without a listener the request does nothing,
        // and onTokenReceived is never called.
        if (mTokenListener != null) {
            mTokenListener.onTokenFailed();
        }
    }

    /**
     * Whether Google Play services are installed on this device.
     */
    public boolean checkPlayServices(Context context) {
        try {
            // Found by package name; a missing package throws NameNotFoundException and gives
            // false.
            mContext.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
