// Stands in for android.support.v7.view.menu.ActionMenuItemView (Android support library): the
// view of one action item in an ActionMenuView, a TextView with the item's icon.
package android.support.v7.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ActionMenuItemView extends TextView {

    public ActionMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
