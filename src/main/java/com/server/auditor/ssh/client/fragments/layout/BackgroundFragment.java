/*
 * Base fragment that places its content view inside a wrapper layout's content frame.
 */
package com.server.auditor.ssh.client.fragments.layout;

import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;

public abstract class BackgroundFragment extends FloatingActionFragment {
    /**
     * layoutId must contain R.id.content_frame. With a true without_bg argument the frame just
     * fills the width. Otherwise, including when there are no arguments, tablet sizing and the
     * fade-in animation are applied.
     */
    protected View wrapWithLayout(View fragmentView, int layoutId) {
        View layout = View.inflate(getActivity(), layoutId, null);
        ViewGroup contentFrame = (ViewGroup) layout.findViewById(R.id.content_frame);
        contentFrame.addView(fragmentView);
        if (getArguments() != null && getArguments().getBoolean("without_bg")) {
            ViewGroup.LayoutParams contentFrameLayoutParams = contentFrame.getLayoutParams();
            contentFrameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentFrame.setLayoutParams(contentFrameLayoutParams);
        } else {
            LayoutUtils.applyTabletWidth(layout, contentFrame);
            LayoutUtils.setFadeInAnimation(layout);
        }

        return layout;
    }
}
