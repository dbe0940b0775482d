// Stands in for android.support.v4.view.ViewPager (Android support library): shows the pages of
// its adapter side by side, one screen wide each, with the current page and its neighbours made;
// a horizontal swipe or setCurrentItem moves to another page.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
    private final SparseArray<Object> mItems = new SparseArray<>();
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private FragmentStatePagerAdapter mAdapter;
    private int mCurItem;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(FragmentStatePagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            for (int i = 0; i < mItems.size(); i++) {
                mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            populate();
        }
    }

    public FragmentStatePagerAdapter getAdapter() {
        return mAdapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * The smoothScroll flag is not read, so the page always jumps at once; the support pager
     * animates to the page when the flag is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        scrollTo(item * getWidth(), 0);
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    private void dataSetChanged() {
        SparseArray<Object> moved = new SparseArray<>();
        for (int i = 0; i < mItems.size(); i++) {
            int position = mItems.keyAt(i);
            Object object = mItems.valueAt(i);
            int newPosition = mAdapter.getItemPosition(object);
            if (newPosition == -2) {
                mAdapter.destroyItem(this, position, object);
            } else {
                moved.put(newPosition == -1 ? position : newPosition, object);
            }
        }
        mItems.clear();
        for (int i = 0; i < moved.size(); i++) {
            mItems.put(moved.keyAt(i), moved.valueAt(i));
        }
        int count = mAdapter.getCount();
        if (mCurItem >= count) {
            mCurItem = Math.max(0, count - 1);
        }
        populate();
    }

    /** Makes the current page and its neighbours, and takes away the others. */
    private void populate() {
        int count = mAdapter.getCount();
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int position = mItems.keyAt(i);
            if (position >= count || Math.abs(position - mCurItem) > 1) {
                mAdapter.destroyItem(this, position, mItems.valueAt(i));
                mItems.removeAt(i);
            }
        }
        for (int position = Math.max(0, mCurItem - 1); position <= Math.min(count - 1, mCurItem + 1); position++) {
            if (mItems.get(position) == null) {
                mItems.put(position, mAdapter.instantiateItem(this, position));
            }
        }
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    /**
     * Only states 0 and 1 are reported here because nothing animates; the support pager also
     * reports 2 while a page settles after release.
     */
    private void scrollStateChanged(int state) {
        for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private int positionOf(View child) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
                return mItems.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = mAdapter == null ? -1 : positionOf(child);
            if (position >= 0) {
                int left = position * width + getPaddingLeft();
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
        scrollTo(mCurItem * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = event.getX();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
            mLastX = event.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
            scrollStateChanged(1);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null || getWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int max = (mAdapter.getCount() - 1) * getWidth();
                scrollTo((int) Math.max(0, Math.min(max, getScrollX() + mLastX - event.getX())), 0);
                mLastX = event.getX();
                for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
                    // Reported only from finger moves here; the support pager also reports it
                    // while a page settles or is set.
                    listener.onPageScrolled(getScrollX() / getWidth(),
                            (getScrollX() % getWidth()) / (float) getWidth(), getScrollX() % getWidth());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = mDownX - event.getX();
                int target = mCurItem;
                // The page changes by distance alone: one page when the finger moved more than a
                // third of the width. The support pager also weighs fling velocity.
                if (Math.abs(moved) > getWidth() / 3f) {
                    target += moved > 0 ? 1 : -1;
                }
                mDragging = false;
                setCurrentItem(target);
                scrollTo(mCurItem * getWidth(), 0);
                scrollStateChanged(0);
                return true;
        }
        return false;
    }
}
