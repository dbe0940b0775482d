// Stands in for android.support.v4.widget.SwipeRefreshLayout (Android support library): pulling
// the content down far enough, while it cannot scroll up, shows a spinning progress at the top and
// asks the listener to refresh.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    private final ProgressBar mProgress;
    private final int mTouchSlop;
    private final float mTrigger;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = 64 * getResources().getDisplayMetrics().density;
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgress.setTranslationY(0);
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing) {
            mProgress.bringToFront();
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setColorSchemeResources(int... colorResIds) {
        // The stub uses only the first color. The library cycles the spinner through every given
        // color.
        if (colorResIds.length > 0) {
            mProgress.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(colorResIds[0])));
        }
    }

    /** canChildScrollUp: while the content can scroll up, a pull scrolls it instead. */
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgress) {
                return child.canScrollVertically(-1);
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mPulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - mDownY > mTouchSlop) {
            mPulling = true;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPulling) {
            return false;
        }
        float pulled = (event.getY() - mDownY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mProgress.setVisibility(pulled > 0 ? VISIBLE : GONE);
                mProgress.bringToFront();
                mProgress.setTranslationY(Math.min(pulled, mTrigger));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                boolean refresh = event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= mTrigger;
                setRefreshing(refresh);
                if (refresh && mListener != null) {
                    mListener.onRefresh();
                }
                return true;
        }
        return true;
    }
}
