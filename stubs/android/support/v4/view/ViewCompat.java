// Stands in for android.support.v4.view.ViewCompat (Android support library), under the name the
// code calls (b(...) canScrollVertically, as the support library was shrunk).
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    /** canScrollVertically */
    public static boolean b(View view, int direction) {
        return view.canScrollVertically(direction);
    }
}
