/*
 * Click handler that sends any click on its view to addChainingClickListener on the
 * ChainingHostsEditorLayout it was created for, passing the clicked view through unchanged.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

final class ChainingHostsFourthClickListener implements View.OnClickListener {

    private final ChainingHostsEditorLayout layout;

    private ChainingHostsFourthClickListener(ChainingHostsEditorLayout layout) {
        this.layout = layout;
    }

    public static View.OnClickListener create(ChainingHostsEditorLayout layout) {
        return new ChainingHostsFourthClickListener(layout);
    }

    @Override
    public void onClick(View v) {
        layout.addChainingClickListener(v);
    }
}
