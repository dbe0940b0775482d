package com.server.auditor.ssh.client.util.display;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.server.auditor.ssh.client.R;

/**
 * The screen orientation of the main screen: portrait on phones, any on tablets.
 */
public class DisplaySetup {

    public static void apply(Activity activity) {
        // On tablets the orientation requested earlier is left unchanged.
        if (!activity.getResources().getBoolean(R.bool.isTablet)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
