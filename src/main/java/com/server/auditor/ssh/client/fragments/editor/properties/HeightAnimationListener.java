/*
 * Forwards each frame of a height animation to SshPropertiesEditor.updateExpandableHeight,
 * together with the editor captured at creation. This lets an animator resize that editor's
 * expandable section.
 */
package com.server.auditor.ssh.client.fragments.editor.properties;

import android.animation.ValueAnimator;

final class HeightAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    private final SshPropertiesEditor fragment;

    private HeightAnimationListener(SshPropertiesEditor fragment) {
        this.fragment = fragment;
    }

    public static ValueAnimator.AnimatorUpdateListener create(SshPropertiesEditor fragment) {
        return new HeightAnimationListener(fragment);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        SshPropertiesEditor.updateExpandableHeight(fragment, animation);
    }
}
