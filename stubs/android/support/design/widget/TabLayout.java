// Stands in for android.support.design.widget.TabLayout (Android design support library): a
// scrolling strip (its child 0) with one tab view per page of a ViewPager, titled from the
// adapter; the selected tab is coloured and underlined, and selecting a tab turns the pager to it.
package android.support.design.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {
    private final LinearLayout mStrip;
    private final List<Tab> mTabs = new ArrayList<>();
    private final Paint mIndicator = new Paint();
    private int mTextColor = 0xB3FFFFFF;
    private int mSelectedTextColor = 0xFFFFFFFF;
    private Tab mSelected;
    private ViewPager mPager;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromPager();
        }
    };

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        mStrip = new LinearLayout(context);
        addView(mStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator.setColor(mSelectedTextColor);
    }

    public final class Tab {
        private final FrameLayout mView;
        private final TextView mText;
        private View mCustomView;

        private Tab(CharSequence text) {
            mView = new FrameLayout(getContext());
            mText = new TextView(getContext());
            mText.setText(text);
            mText.setGravity(Gravity.CENTER);
            mView.addView(mText);
            mView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public View getCustomView() {
            return mCustomView;
        }

        public Tab setCustomView(View view) {
            mCustomView = view;
            mView.removeAllViews();
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mView.addView(view == null ? mText : view);
            return this;
        }

        public boolean isSelected() {
            return mSelected == this;
        }

        public void select() {
            selectTab(this);
            if (mPager != null && mPager.getCurrentItem() != mTabs.indexOf(this)) {
                mPager.setCurrentItem(mTabs.indexOf(this));
            }
        }
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
    }

    public int getSelectedTabPosition() {
        return mTabs.indexOf(mSelected);
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        mTextColor = normalColor;
        mSelectedTextColor = selectedColor;
        updateTabs();
    }

    public void setSelectedTabIndicatorColor(int color) {
        mIndicator.setColor(color);
        invalidate();
    }

    public void setupWithViewPager(ViewPager pager) {
        if (mPager != null && mPager.getAdapter() != null) {
            mPager.getAdapter().unregisterDataSetObserver(mObserver);
        }
        mPager = pager;
        // A null pager, or a pager without an adapter, throws here, whereas the library accepts
        // both and clears the tabs for a null pager.
        pager.getAdapter().registerDataSetObserver(mObserver);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (pager == mPager && position < mTabs.size()) {
                    selectTab(mTabs.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        populateFromPager();
    }

    private void populateFromPager() {
        mTabs.clear();
        mStrip.removeAllViews();
        mSelected = null;
        for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
            Tab tab = new Tab(mPager.getAdapter().getPageTitle(i));
            mTabs.add(tab);
            mStrip.addView(tab.mView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (!mTabs.isEmpty()) {
            selectTab(mTabs.get(Math.min(mPager.getCurrentItem(), mTabs.size() - 1)));
        }
    }

    private void selectTab(Tab tab) {
        mSelected = tab;
        updateTabs();
    }

    private void updateTabs() {
        for (Tab tab : mTabs) {
            tab.mText.setTextColor(tab.isSelected() ? mSelectedTextColor : mTextColor);
            tab.mView.setSelected(tab.isSelected());
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSelected != null) {
            int height = (int) (2 * getResources().getDisplayMetrics().density);
            int left = mStrip.getLeft() + mSelected.mView.getLeft();
            canvas.drawRect(left, getHeight() - height, left + mSelected.mView.getWidth(), getHeight(), mIndicator);
        }
    }
}
