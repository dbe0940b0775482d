/*
 * Forwards each fragment back-stack change to SshKeyExpActivity.handleBackStackChanged with the
 * activity captured at creation. Instances come only from create, because the constructor is
 * private.
 */
package com.server.auditor.ssh.client.keymanager;

import android.support.v4.app.FragmentManager;

final class SshKeyExpBackStackListener implements FragmentManager.OnBackStackChangedListener {

    private final SshKeyExpActivity activity;

    private SshKeyExpBackStackListener(SshKeyExpActivity activity) {
        this.activity = activity;
    }

    public static FragmentManager.OnBackStackChangedListener create(SshKeyExpActivity activity) {
        return new SshKeyExpBackStackListener(activity);
    }

    @Override
    public void onBackStackChanged() {
        SshKeyExpActivity.handleBackStackChanged(activity);
    }
}
