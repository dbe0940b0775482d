// Stands in for android.support.v4.app.FragmentManager (Android support library), under the
// names the code calls (a(), b(), ... as the support library was shrunk). It hands on to the
// platform android.app.FragmentManager, which holds the Hosts of the support fragments.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager mManager;

    FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    /** beginTransaction */
    public FragmentTransaction a() {
        return beginTransaction();
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mManager.beginTransaction());
    }

    /** executePendingTransactions */
    public boolean b() {
        return mManager.executePendingTransactions();
    }

    /** popBackStack */
    public void c() {
        popBackStack();
    }

    public void popBackStack() {
        mManager.popBackStack();
    }

    /** popBackStackImmediate */
    public boolean d() {
        return mManager.popBackStackImmediate();
    }

    /** popBackStack(name, flags) */
    public void a(String name, int flags) {
        mManager.popBackStack(name, flags);
    }

    /** getBackStackEntryCount */
    public int e() {
        return mManager.getBackStackEntryCount();
    }

    public Fragment findFragmentById(int id) {
        return Fragment.of(mManager.findFragmentById(id));
    }

    public void addOnBackStackChangedListener(final OnBackStackChangedListener listener) {
        mManager.addOnBackStackChangedListener(listener::onBackStackChanged);
    }
}
