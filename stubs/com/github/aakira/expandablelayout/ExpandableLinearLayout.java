package com.github.aakira.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for aakira's ExpandableLinearLayout (not served; obfuscated names kept as the code calls
 * them): a LinearLayout that animates its height down to its close position.
 */
public class ExpandableLinearLayout extends LinearLayout {

    private int duration = 300;
    private int closePosition;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setClosePosition(int position) {
        closePosition = position;
    }

    /** The height that the layout has now. */
    public int getCurrentPosition() {
        return getMeasuredHeight();
    }

    /** initLayout: back to the height of the children, with no close position. */
    public void d() {
        closePosition = 0;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        }
        requestLayout();
    }

    /** collapse: animates the height to the close position. */
    public void b() {
        ValueAnimator animator = ValueAnimator.ofInt(getCurrentPosition(), closePosition);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = (Integer) animation.getAnimatedValue();
            setLayoutParams(params);
        });
        animator.start();
    }
}
