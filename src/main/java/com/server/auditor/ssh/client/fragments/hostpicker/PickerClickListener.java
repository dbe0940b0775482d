/*
 * Toggles HostPicker's host list each time the picker's container is clicked, opening it when it
 * is not in the container and popping it when it is.
 */
package com.server.auditor.ssh.client.fragments.hostpicker;

import android.view.View;

final class PickerClickListener implements View.OnClickListener {

    private final HostPicker hostPicker;

    private PickerClickListener(HostPicker hostPicker) {
        this.hostPicker = hostPicker;
    }

    public static View.OnClickListener create(HostPicker hostPicker) {
        return new PickerClickListener(hostPicker);
    }

    @Override
    public void onClick(View v) {
        // Whether the list is shown is read from the FragmentManager on each click rather than
        // kept as a flag, so back-button closes are taken into account.
        if (hostPicker.isHostListShown()) {
            hostPicker.hideHostList();
        } else {
            hostPicker.showHostList();
        }
    }
}
