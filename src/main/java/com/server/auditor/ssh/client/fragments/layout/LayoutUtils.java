/*
 * Static helpers that size a content container for phones or tablets and attach a fade-in
 * animation to a root view.
 */
package com.server.auditor.ssh.client.fragments.layout;

import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.server.auditor.ssh.client.R;

public class LayoutUtils {
    public static void setFadeInAnimation(View rootView) {
        Animation alphaInAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.alpha_in);
        rootView.setAnimation(alphaInAnimation);
    }

    /**
     * On a tablet, per the isTablet resource, this adds a top margin and recomputes the container
     * width after each layout change of the root. Elsewhere the container simply fills the width.
     */
    public static void applyTabletWidth(View rootView, final ViewGroup container) {
        if (rootView.getContext().getResources().getBoolean(R.bool.isTablet)) {
            applyTopMargin(container);
            rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View view, int left, int top, int right, int bottom, int oldLeft,
                                           int oldTop, int oldRight, int oldBottom) {
                    // Posted so the width is changed outside the layout callback, once the current
                    // pass has returned.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();
                            switch (view.getContext().getResources().getConfiguration().orientation) {
                                case Configuration.ORIENTATION_PORTRAIT:
                                    // Example: a 1200 px wide root gives a 1140 px container in
                                    // portrait, and a 1920 px root in landscape gives 1248 px.
                                    // Other orientation values keep the old width.
                                    containerLayoutParams.width = (int) (0.95 * view.getWidth());
                                    break;
                                case Configuration.ORIENTATION_LANDSCAPE:
                                    containerLayoutParams.width = (int) (0.65 * view.getWidth());
                                    break;
                            }
                            container.setLayoutParams(containerLayoutParams);
                        }
                    });
                }
            });
        } else {
            ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();
            containerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            container.setLayoutParams(containerLayoutParams);
        }
    }
    private static void applyTopMargin(ViewGroup container) {
        // Converts 15 dp to pixels for the screen density, e.g. 30 px at density 2.0. The
        // container's layout params must be MarginLayoutParams and are changed in place.
        int marginInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                container.getContext().getResources().getDisplayMetrics());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        layoutParams.setMargins(0, marginInPixels, 0, 0);
    }
}
