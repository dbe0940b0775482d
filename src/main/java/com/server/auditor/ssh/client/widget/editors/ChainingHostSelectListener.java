/*
 * Connects the chaining-host edit fragment back to a ChainingHostsEditorLayout. A host reported by
 * the fragment goes straight into that layout's shared chainingHost field.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.fragments.chaining.ChainingHostsEditFragment;
import com.server.auditor.ssh.client.models.ChainingHost;

final class ChainingHostSelectListener implements ChainingHostsEditFragment.ChainingHostCallback {

    private final ChainingHostsEditorLayout layout;

    private ChainingHostSelectListener(ChainingHostsEditorLayout layout) {
        this.layout = layout;
    }

    public static ChainingHostsEditFragment.ChainingHostCallback create(ChainingHostsEditorLayout layout) {
        return new ChainingHostSelectListener(layout);
    }

    @Override
    public void onChainingHostChanged(ChainingHost chainingHost) {
        // The previous value is overwritten without any check, and a null host is stored as it is.
        layout.chainingHost = chainingHost;
    }
}
