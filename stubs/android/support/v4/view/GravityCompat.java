// Stands in for android.support.v4.view.GravityCompat (Android support library): the platform
// Gravity values.
package android.support.v4.view;

import android.view.Gravity;

public class GravityCompat {
    public static final int START = Gravity.START;
    public static final int END = Gravity.END;
}
