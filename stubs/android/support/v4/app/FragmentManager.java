// Stands in for android.support.v4.app.FragmentManager (Android support library). It hands on to
// the platform android.app.FragmentManager, which holds the Hosts of the support fragments.
package android.support.v4.app;

/**
 * A thin wrapper around the platform manager; the support library's FragmentManager is abstract
 * and tracks support fragments itself, with no platform manager underneath.
 */
public class FragmentManager {
    final android.app.FragmentManager mManager;

    FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mManager.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return mManager.executePendingTransactions();
    }

    public void popBackStack() {
        mManager.popBackStack();
    }

    public boolean popBackStackImmediate() {
        return mManager.popBackStackImmediate();
    }

    public void popBackStack(String name, int flags) {
        mManager.popBackStack(name, flags);
    }

    public int getBackStackEntryCount() {
        return mManager.getBackStackEntryCount();
    }

    public Fragment findFragmentById(int id) {
        return Fragment.of(mManager.findFragmentById(id));
    }

    public void addOnBackStackChangedListener(final OnBackStackChangedListener listener) {
        mManager.addOnBackStackChangedListener(listener::onBackStackChanged);
    }
}
