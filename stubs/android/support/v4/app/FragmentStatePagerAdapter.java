// Stands in for android.support.v4.app.FragmentStatePagerAdapter (Android support library). The
// pages are fragments that are added to and removed from the ViewPager as it needs them.
package android.support.v4.app;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter {
    private final FragmentManager mManager;
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private final DataSetObservable mObservable = new DataSetObservable();
    private FragmentTransaction mTransaction;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** getItemPosition: -1 unchanged, -2 gone, else the new position. */
    public int getItemPosition(Object object) {
        return -1;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        if (position < mFragments.size() && mFragments.get(position) != null) {
            return mFragments.get(position);
        }
        Fragment fragment = getItem(position);
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        mFragments.set(position, fragment);
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    /**
     * Unlike the support adapter, which saves a removed fragment's state and restores it when that
     * page is made again, this stub keeps no state, so a page made again comes fresh from getItem.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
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

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
