package com.server.auditor.ssh.client.fragments.layout;

import android.view.View;

import com.server.auditor.ssh.client.R;

/**
 * Base of the detail screens opened over a list in the content frame.
 */
public abstract class BaseHostFragment extends BackgroundFragment {

    /**
     * Subclasses return this wrapper from onCreateView, not the bare view.
     */
    protected View wrapView(View view) {
        return wrapWithLayout(view, R.layout.fragment_background);
    }
}
