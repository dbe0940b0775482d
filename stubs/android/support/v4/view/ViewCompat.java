// Stands in for android.support.v4.view.ViewCompat (Android support library).
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static boolean canScrollVertically(View view, int direction) {
        return view.canScrollVertically(direction);
    }
}
