/*
 * Click handler that sends any click on its view to showHostEditFragment on the
 * ChainingHostsEditorLayout it was created for, passing the clicked view through unchanged.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

final class ChainingHostsThirdClickListener implements View.OnClickListener {

    private final ChainingHostsEditorLayout layout;

    private ChainingHostsThirdClickListener(ChainingHostsEditorLayout layout) {
        this.layout = layout;
    }

    public static View.OnClickListener create(ChainingHostsEditorLayout layout) {
        return new ChainingHostsThirdClickListener(layout);
    }

    @Override
    public void onClick(View v) {
        layout.showHostEditFragment(v);
    }
}
