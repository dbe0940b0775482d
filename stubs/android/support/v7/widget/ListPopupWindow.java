// Stands in for android.support.v7.widget.ListPopupWindow (Android support library): the platform
// android.widget.ListPopupWindow under the support name.
package android.support.v7.widget;

import android.content.Context;

public class ListPopupWindow extends android.widget.ListPopupWindow {

    public ListPopupWindow(Context context) {
        super(context);
    }
}
