/*
 * Receives the host chosen in the picker and records it in the owner's selectedHost; the owner
 * adds it to the chain only when it next runs setupViews.
 */
package com.server.auditor.ssh.client.fragments.chaining;

import com.server.auditor.ssh.client.fragments.hostpicker.HostListFragment;
import com.server.auditor.ssh.client.models.Host;

final class HostPickerCallback implements HostListFragment.HostSelectListener {
    private final ChainingHostsEditFragment owner;

    private HostPickerCallback(final ChainingHostsEditFragment owner) {
        this.owner = owner;
    }

    public static HostListFragment.HostSelectListener create(final ChainingHostsEditFragment owner) {
        return new HostPickerCallback(owner);
    }

    @Override
    public void onHostSelected(Host host) {
        owner.selectedHost = host;
    }
}
