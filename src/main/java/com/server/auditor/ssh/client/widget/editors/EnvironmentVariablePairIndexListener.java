/*
 * Save callback for the variable edit fragment when an existing entry is being edited. The saved
 * Pair goes to editVariable on the layout, together with the index that was fixed when the
 * callback was built.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.util.Pair;

import com.server.auditor.ssh.client.fragments.variables.VariableEditFragment;

final class EnvironmentVariablePairIndexListener implements VariableEditFragment.OnSaveListener {

    private final EnvironmentVariablesEditorLayout layout;
    private final int index;

    private EnvironmentVariablePairIndexListener(EnvironmentVariablesEditorLayout layout,
                                                 int index) {
        this.layout = layout;
        this.index = index;
    }

    public static VariableEditFragment.OnSaveListener create(EnvironmentVariablesEditorLayout layout,
                                                             int index) {
        return new EnvironmentVariablePairIndexListener(layout, index);
    }

    @Override
    public void onSave(Pair item) {
        // Pair is used as a raw type, so its key and value types are not checked at this point.
        // The stored index is used even if the list has changed since the callback was built.
        layout.editVariable(index, item);
    }
}
