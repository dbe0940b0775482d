/*
 * Routes the primary view's clicks to SshKeyGenActivity.handlePrimaryClick, passing the clicked
 * view and the activity captured when create built the listener.
 */
package com.server.auditor.ssh.client.keymanager;

import android.view.View;

final class SshKeyGenPrimaryClickListener implements View.OnClickListener {

    private final SshKeyGenActivity activity;

    private SshKeyGenPrimaryClickListener(SshKeyGenActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SshKeyGenActivity activity) {
        return new SshKeyGenPrimaryClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        SshKeyGenActivity.handlePrimaryClick(activity, v);
    }
}
