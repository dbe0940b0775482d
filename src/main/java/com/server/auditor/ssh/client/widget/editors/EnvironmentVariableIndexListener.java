/*
 * Implements the adapter's remove callback by passing the reported row index to removeVariable on
 * an EnvironmentVariablesEditorLayout. This links a row's delete action to the layout's variable
 * data.
 */
package com.server.auditor.ssh.client.widget.editors;

final class EnvironmentVariableIndexListener implements EnvironmentVariablesEditorLayout.EnvironmentVariablesAdapter.OnRemoveListener {

    private final EnvironmentVariablesEditorLayout layout;

    private EnvironmentVariableIndexListener(EnvironmentVariablesEditorLayout layout) {
        this.layout = layout;
    }

    public static EnvironmentVariablesEditorLayout.EnvironmentVariablesAdapter.OnRemoveListener create(EnvironmentVariablesEditorLayout layout) {
        return new EnvironmentVariableIndexListener(layout);
    }

    @Override
    public void onRemoveItem(int index) {
        // The index is passed on exactly as received, with no range check here.
        layout.removeVariable(index);
    }
}
