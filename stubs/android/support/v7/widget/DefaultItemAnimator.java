// Stands in for android.support.v7.widget.DefaultItemAnimator (Android support library): fades
// the rows of a RecyclerView in when they are added, changed or moved.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
