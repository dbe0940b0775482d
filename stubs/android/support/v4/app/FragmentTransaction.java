// Stands in for android.support.v4.app.FragmentTransaction (Android support library), under the
// names the code calls (a(...) add/remove, b(...) replace, b() commit, c() commit allowing state
// loss, as the support library was shrunk). It hands on to the platform transaction.
package android.support.v4.app;

public class FragmentTransaction extends v {
    private final android.app.FragmentTransaction mTransaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        mTransaction = transaction;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        mTransaction.add(fragment.host(), tag);
        return this;
    }

    @Override
    public FragmentTransaction a(Fragment fragment, String tag) {
        return add(fragment, tag);
    }

    /** add(containerViewId, fragment) */
    public FragmentTransaction a(int containerViewId, Fragment fragment) {
        mTransaction.add(containerViewId, fragment.host());
        return this;
    }

    /** remove */
    public FragmentTransaction a(Fragment fragment) {
        mTransaction.remove(fragment.host());
        return this;
    }

    /** replace */
    public FragmentTransaction b(int containerViewId, Fragment fragment) {
        mTransaction.replace(containerViewId, fragment.host());
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return b(containerViewId, fragment);
    }

    public FragmentTransaction addToBackStack(String name) {
        mTransaction.addToBackStack(name);
        return this;
    }

    /** addToBackStack */
    public FragmentTransaction a(String name) {
        return addToBackStack(name);
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        mTransaction.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    public int commit() {
        return b();
    }

    @Override
    public int b() {
        return mTransaction.commit();
    }

    /** commitAllowingStateLoss */
    public int c() {
        return mTransaction.commitAllowingStateLoss();
    }
}
