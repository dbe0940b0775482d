/*
 * Base for animations of the highlight shape; GuideLayout treats NONE, which is null, as no
 * animation, and the two-argument createAnimator passes a null listener, as used for exit
 * animations.
 */
package com.lorvonor;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * <p/>用来定制高亮区域的动画
 * <ul>
 * <li>enter</li>
 * <li>exit</li>
 * </ul>
 */
public abstract class ShapeAnimator {
    public static final ShapeAnimator NONE = null;

    public static final AnimationEndListener NO_LISTENER = null;

    protected int duration = 300;

    protected long delay;

    public ValueAnimator createAnimator(View guide, HighlightShape shape) {
        return createAnimator(guide, shape, NO_LISTENER);
    }

    /**
     * create animator
     */
    public abstract ValueAnimator createAnimator(View guide, HighlightShape shape, AnimationEndListener listener);


    //回调接口
    public interface AnimationEndListener {
        void onAnimationEnd();
    }
}
