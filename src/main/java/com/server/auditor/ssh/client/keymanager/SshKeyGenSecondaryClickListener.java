/*
 * Routes the secondary view's clicks to SshKeyGenActivity.handleSecondaryClick, passing the
 * clicked view and the activity captured when create built the listener.
 */
package com.server.auditor.ssh.client.keymanager;

import android.view.View;

final class SshKeyGenSecondaryClickListener implements View.OnClickListener {

    private final SshKeyGenActivity activity;

    private SshKeyGenSecondaryClickListener(SshKeyGenActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SshKeyGenActivity activity) {
        return new SshKeyGenSecondaryClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        SshKeyGenActivity.handleSecondaryClick(activity, v);
    }
}
