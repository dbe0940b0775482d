/*
 * Click handler that sends any click on its view to deleteItem on the ChainingHostsEditorLayout it
 * was created for, passing the clicked view through unchanged.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

final class ChainingHostsFirstClickListener implements View.OnClickListener {

    private final ChainingHostsEditorLayout layout;

    private ChainingHostsFirstClickListener(ChainingHostsEditorLayout layout) {
        this.layout = layout;
    }

    public static View.OnClickListener create(ChainingHostsEditorLayout layout) {
        return new ChainingHostsFirstClickListener(layout);
    }

    @Override
    public void onClick(View v) {
        layout.deleteItem(v);
    }
}
