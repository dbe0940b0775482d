/*
 * Click handler that sends any click on its view to openLocalHosts on the HostnameEditorLayout it
 * was made for, passing the clicked view along.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

final class HostnameClickListener implements View.OnClickListener {

    private final HostnameEditorLayout layout;

    private HostnameClickListener(HostnameEditorLayout layout) {
        this.layout = layout;
    }

    public static View.OnClickListener create(HostnameEditorLayout layout) {
        return new HostnameClickListener(layout);
    }

    @Override
    public void onClick(View v) {
        layout.openLocalHosts(v);
    }
}
