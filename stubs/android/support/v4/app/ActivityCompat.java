// Stands in for android.support.v4.app.ActivityCompat (Android support library): hands on to the
// platform Activity.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * Calls the platform directly, where the support class also handles platforms below API 23.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
