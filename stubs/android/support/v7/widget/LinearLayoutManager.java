// Stands in for android.support.v7.widget.LinearLayoutManager (Android support library): lays the
// items of a RecyclerView out in a vertical list.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
