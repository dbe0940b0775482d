// Stands in for android.support.v4.app.v, the name the shrunk Android support library gave to
// its FragmentTransaction base; FragmentTransaction does the work.
package android.support.v4.app;

public abstract class v {

    /** add(fragment, tag) */
    public abstract v a(Fragment fragment, String tag);

    /** commit */
    public abstract int b();
}
