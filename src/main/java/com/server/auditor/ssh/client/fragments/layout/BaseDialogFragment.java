package com.server.auditor.ssh.client.fragments.layout;

import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.Countable;

/**
 * Base of the screens shown like a dialog over the content frame.
 */
public abstract class BaseDialogFragment extends BackgroundFragment implements Countable {

    /**
     * Puts the view inside the shared fragment_background layout, the same layout
     * BaseHostFragment.wrapView uses.
     */
    protected View wrapContent(View view) {
        return wrapWithLayout(view, R.layout.fragment_background);
    }
}
