// Stands in for android.support.v7.widget.ActionMenuView (Android support library): the platform
// android.widget.ActionMenuView under the support name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ActionMenuView extends android.widget.ActionMenuView {

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
