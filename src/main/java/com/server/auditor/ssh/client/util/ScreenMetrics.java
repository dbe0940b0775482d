/*
 * Takes a one-time snapshot of the default display's metrics when built and exposes its height in
 * pixels and its scaled density; later rotation or resizing is not reflected.
 */
package com.server.auditor.ssh.client.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenMetrics {

    private float density;
    private float scaledDensity;
    private int widthPixels;
    private int heightPixels;

    public ScreenMetrics(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // getMetrics fills the given object in place.
        display.getMetrics(outMetrics);

        density = outMetrics.density;
        scaledDensity = outMetrics.scaledDensity;
        widthPixels = outMetrics.widthPixels;
        heightPixels = outMetrics.heightPixels;
    }

    public int getHeightPixels() {
        return heightPixels;
    }

    public float getScaledDensity() {
        return scaledDensity;
    }
}
