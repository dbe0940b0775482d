// Stands in for android.support.v4.view.MotionEventCompat (Android support library), under the
// name the code calls (a(...) getActionMasked, as the support library was shrunk).
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat {

    /** getActionMasked */
    public static int a(MotionEvent event) {
        return event.getActionMasked();
    }
}
