/*
 * Routes every click on a view it is attached to into the activity's onPanelClick, passing the
 * clicked view along unchanged.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.view.View;

final class TerminalClickListener implements View.OnClickListener {
    private final TerminalActivity activity;

    private TerminalClickListener(TerminalActivity terminalActivity) {
        this.activity = terminalActivity;
    }

    public static View.OnClickListener create(TerminalActivity terminalActivity) {
        return new TerminalClickListener(terminalActivity);
    }

    @Override
    public void onClick(View view) {
        activity.onPanelClick(view);
    }
}
