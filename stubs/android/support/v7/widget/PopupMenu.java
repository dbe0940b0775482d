// Stands in for android.support.v7.widget.PopupMenu (Android support library): the platform
// android.widget.PopupMenu under the support name.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {

    public PopupMenu(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }
}
