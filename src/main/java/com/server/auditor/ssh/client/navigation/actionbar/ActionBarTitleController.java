package com.server.auditor.ssh.client.navigation.actionbar;

import android.support.v7.app.ActionBar;

import com.server.auditor.ssh.client.interfaces.Countable;

/**
 * Shows the title of the screen in the content frame in the action bar.
 */
public class ActionBarTitleController {

    private final ActionBar actionBar;

    public ActionBarTitleController(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void applyTitle(Countable countable) {
        // With no action bar, or a title res id of 0, the current title is left as it is.
        if (actionBar != null && countable.getTitleResId() != 0) {
            actionBar.setTitle(countable.getTitleResId());
        }
    }
}
