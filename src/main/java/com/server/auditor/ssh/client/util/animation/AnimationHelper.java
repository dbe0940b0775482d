/*
 * Both expand and collapse run animateHeight, which drives the view's layout height from one end
 * to the other with a ValueAnimator. It moves the following view by the same amount through
 * translation, so only the animated view is laid out again. When the animation ends, the height
 * returns to WRAP_CONTENT, the final visibility is applied and the translation is cleared.
 */
package com.server.auditor.ssh.client.util.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens and closes a panel by animating its height, while the layout below it slides along.
 */
public class AnimationHelper {

    public static void expand(final View view, View followingView, int height, long duration) {
        // The view is made visible before the first frame; otherwise the growing height would not
        // show.
        view.setVisibility(View.VISIBLE);
        animateHeight(view, followingView, 0, height, duration, View.VISIBLE);
    }

    public static void collapse(final View view, View followingView, int height, long duration) {
        animateHeight(view, followingView, height, 0, duration, View.GONE);
    }

    private static void animateHeight(final View view, final View followingView, final int from,
                                      final int to, long duration, final int endVisibility) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = value;
                view.setLayoutParams(params);
                // The offset is the value minus the full height, so it runs from -height to 0 on
                // expand and from 0 to -height on collapse. For example, height 200 at value 50
                // gives -150.
                followingView.setTranslationY(value - Math.max(from, to));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(params);
                view.setVisibility(endVisibility);
                followingView.setTranslationY(0);
            }
        });
        animator.start();
    }
}
