package com.lorvonor;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * <p/>用来定制 {@link OverlayFactory#createView(Context, GuideBuilder, ViewGroup)} 生成的 overlay view 的动画；
 */
public abstract class OverlayAnimator {
    /**
     * Default length in milliseconds; subclasses read it when building their animator.
     */
    protected int duration = 300;

    /**
     * Null sentinel: callers compare against it to mean "no animation", so a null animator is
     * always skipped rather than called.
     */
    public static final OverlayAnimator NONE = null;

    public static final Tag2 NO_TAG = null;

    /**
     * create an animator for the given view
     *
     * @param v the view for animation
     * @return an animator
     */
    public ValueAnimator createAnimator(View v) {
        // Passes a null tag, so implementations of the two-argument form must accept a null tag2.
        return createAnimator(v, NO_TAG);
    }

    /**
     * create an animator with the given tag
     * @param v
     * @return
     */
    public abstract ValueAnimator createAnimator(View v, Tag2 tag2);

    /**
     * an extra object passed to the animator
     */
    public interface Tag2 {
    }
}
