// Stands in for android.support.v7.widget.SearchView (Android support library): the platform
// android.widget.SearchView under the support name.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }
}
