/*
 * Applies each value from the telnet section's expand animator as the new height of that
 * fragment's expandable layout, writing it through the layout params.
 */
package com.server.auditor.ssh.client.fragments.editor.properties;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class TelnetHeightListener implements ValueAnimator.AnimatorUpdateListener {

    private final TelnetEditorFragment fragment;

    private TelnetHeightListener(TelnetEditorFragment fragment) {
        this.fragment = fragment;
    }

    public static ValueAnimator.AnimatorUpdateListener create(TelnetEditorFragment fragment) {
        return new TelnetHeightListener(fragment);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value is an Integer because TelnetEditorFragment builds the animator with
        // ValueAnimator.ofInt.
        int height = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = fragment.expandableLayout.getLayoutParams();
        layoutParams.height = height;
        // Setting the params again makes the view lay itself out at the new height on this frame.
        fragment.expandableLayout.setLayoutParams(layoutParams);
    }
}
