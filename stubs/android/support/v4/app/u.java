// Stands in for android.support.v4.app.u, the name the shrunk Android support library gave to
// FragmentStatePagerAdapter, with its members under the names the code calls: a(int) getItem,
// b() getCount, b(int) getPageTitle, a(Object) getItemPosition, a(ViewGroup, int) instantiateItem,
// a(ViewGroup, int, Object) destroyItem, c() notifyDataSetChanged. The pages are fragments that
// are added to and removed from the ViewPager as it needs them.
package android.support.v4.app;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class u {
    private final FragmentManager mManager;
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private final DataSetObservable mObservable = new DataSetObservable();
    private FragmentTransaction mTransaction;

    public u(FragmentManager fm) {
        mManager = fm;
    }

    /** getItem */
    public abstract Fragment a(int position);

    /** getCount */
    public abstract int b();

    /** getPageTitle */
    public CharSequence b(int position) {
        return null;
    }

    /** getItemPosition: -1 unchanged, -2 gone, else the new position. */
    public int a(Object object) {
        return -1;
    }

    /** instantiateItem */
    public Object a(ViewGroup container, int position) {
        if (position < mFragments.size() && mFragments.get(position) != null) {
            return mFragments.get(position);
        }
        Fragment fragment = a(position);
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        mFragments.set(position, fragment);
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    /** destroyItem */
    public void a(ViewGroup container, int position, Object object) {
        if (position < mFragments.size()) {
            mFragments.set(position, null);
        }
        transaction().remove((Fragment) object);
    }

    private FragmentTransaction transaction() {
        if (mTransaction == null) {
            mTransaction = mManager.beginTransaction();
        }
        return mTransaction;
    }

    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitAllowingStateLoss();
            mTransaction = null;
        }
    }

    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /** notifyDataSetChanged */
    public void c() {
        mObservable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
