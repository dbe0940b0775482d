/*
 * Routes the tertiary view's clicks to SshKeyGenActivity.handleTertiaryClick, passing the clicked
 * view and the activity captured when create built the listener.
 */
package com.server.auditor.ssh.client.keymanager;

import android.view.View;

final class SshKeyGenTertiaryClickListener implements View.OnClickListener {

    private final SshKeyGenActivity activity;

    private SshKeyGenTertiaryClickListener(SshKeyGenActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SshKeyGenActivity activity) {
        return new SshKeyGenTertiaryClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        SshKeyGenActivity.handleTertiaryClick(activity, v);
    }
}
