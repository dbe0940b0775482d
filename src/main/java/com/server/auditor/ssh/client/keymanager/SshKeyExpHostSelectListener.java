/*
 * Relays a host picked in HostListFragment to SshKeyExpActivity.handleHostSelected together with
 * the activity captured at creation. This lets the static handler act on that activity, and the
 * private constructor means instances come only from create.
 */
package com.server.auditor.ssh.client.keymanager;

import com.server.auditor.ssh.client.fragments.hostpicker.HostListFragment;
import com.server.auditor.ssh.client.models.Host;

final class SshKeyExpHostSelectListener implements HostListFragment.HostSelectListener {

    private final SshKeyExpActivity activity;

    private SshKeyExpHostSelectListener(SshKeyExpActivity activity) {
        this.activity = activity;
    }

    public static HostListFragment.HostSelectListener create(SshKeyExpActivity activity) {
        return new SshKeyExpHostSelectListener(activity);
    }

    @Override
    public void onHostSelected(Host host) {
        SshKeyExpActivity.handleHostSelected(activity, host);
    }
}
