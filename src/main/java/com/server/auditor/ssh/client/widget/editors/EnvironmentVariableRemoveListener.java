/*
 * Implements the adapter's edit callback: a row index reported through onEditItem is forwarded to
 * openEditor on the EnvironmentVariablesEditorLayout.
 */
package com.server.auditor.ssh.client.widget.editors;

final class EnvironmentVariableRemoveListener implements EnvironmentVariablesEditorLayout.EnvironmentVariablesAdapter.OnEditListener {

    private final EnvironmentVariablesEditorLayout layout;

    private EnvironmentVariableRemoveListener(EnvironmentVariablesEditorLayout layout) {
        this.layout = layout;
    }

    public static EnvironmentVariablesEditorLayout.EnvironmentVariablesAdapter.OnEditListener create(EnvironmentVariablesEditorLayout layout) {
        return new EnvironmentVariableRemoveListener(layout);
    }

    @Override
    public void onEditItem(int index) {
        // The index is passed on exactly as received, with no range check here.
        layout.openEditor(index);
    }
}
