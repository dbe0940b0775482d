/*
 * Passes a host picked in HostPicker's list back to the picker's owner. It first closes the list
 * and then calls the listener the picker was built with.
 */
package com.server.auditor.ssh.client.fragments.hostpicker;

import com.server.auditor.ssh.client.models.Host;

final class HostSelectForwarder implements HostListFragment.HostSelectListener {

    private final HostPicker hostPicker;

    private HostSelectForwarder(HostPicker hostPicker) {
        this.hostPicker = hostPicker;
    }

    public static HostListFragment.HostSelectListener create(HostPicker hostPicker) {
        return new HostSelectForwarder(hostPicker);
    }

    @Override
    public void onHostSelected(Host host) {
        // Hiding first pops the list before the owner reacts, so the owner is not running against
        // a still-open picker.
        hostPicker.hideHostList();
        hostPicker.listener.onHostSelected(host);
    }

}
