/*
 * Click handler for the chain editor's clear-all button. It empties the owner's chain list and
 * adapter, refreshes the host picker and label, calls b() on the expandable layout and hides the
 * button.
 */
package com.server.auditor.ssh.client.fragments.chaining;

import android.view.View;
import android.widget.Button;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.server.auditor.ssh.client.fragments.hostpicker.HostPicker;

final class ClearAllClickListener implements View.OnClickListener {
    private final ChainingHostsEditFragment owner;
    private final HostPicker picker;
    private final ExpandableLinearLayout layout;
    private final Button clearButton;

    private ClearAllClickListener(final ChainingHostsEditFragment owner, final HostPicker picker,
                                  final ExpandableLinearLayout layout,
                                  final Button clearButton) {

        this.owner = owner;
        this.picker = picker;
        this.layout = layout;
        this.clearButton = clearButton;
    }

    /**
     * Returns the listener typed as View.OnClickListener; the constructor is private, so this is
     * the only way to build one.
     */
    public static View.OnClickListener create(final ChainingHostsEditFragment owner, final HostPicker picker,
                                              final ExpandableLinearLayout layout, final Button clearButton) {
        return new ClearAllClickListener(owner, picker, layout, clearButton);
    }

    @Override
    public void onClick(View view) {
        // The list is cleared before fillHostPicker, so the picker receives only the edited host,
        // if any, and the label falls back to hostKey.
        owner.hostList.clear();
        owner.hostsAdapter.clearHosts();
        owner.fillHostPicker(picker);
        layout.b();
        clearButton.setVisibility(View.INVISIBLE);
    }
}
