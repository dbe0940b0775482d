/*
 * Save callback for the variable edit fragment that hands the saved Pair to addVariable on the
 * layout. Unlike the indexed save callback it carries no position, so it serves the add path.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.util.Pair;

import com.server.auditor.ssh.client.fragments.variables.VariableEditFragment;

final class EnvironmentVariablePairListener implements VariableEditFragment.OnSaveListener {

    private final EnvironmentVariablesEditorLayout layout;

    private EnvironmentVariablePairListener(EnvironmentVariablesEditorLayout layout) {
        this.layout = layout;
    }

    public static VariableEditFragment.OnSaveListener create(EnvironmentVariablesEditorLayout layout) {
        return new EnvironmentVariablePairListener(layout);
    }

    @Override
    public void onSave(Pair item) {
        layout.addVariable(item);
    }
}
