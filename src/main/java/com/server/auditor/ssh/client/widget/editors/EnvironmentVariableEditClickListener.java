/*
 * Click handler for one environment-variable row. It reports an edit request to the editListener
 * held by the adapter, using a row index captured when the handler is created.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

final class EnvironmentVariableEditClickListener implements View.OnClickListener {

    private final EnvironmentVariablesEditorLayout.EnvironmentVariablesAdapter listener;
    private final int index;

    private EnvironmentVariableEditClickListener(EnvironmentVariablesEditorLayout.EnvironmentVariablesAdapter listener,
                                                 int index) {
        this.listener = listener;
        this.index = index;
    }

    public static View.OnClickListener create(EnvironmentVariablesEditorLayout.EnvironmentVariablesAdapter listener,
                                              int index) {
        return new EnvironmentVariableEditClickListener(listener, index);
    }

    @Override
    public void onClick(View v) {
        // The index is the one fixed at creation and is not re-read at click time, so it stays the
        // same if rows move later.
        listener.editListener.onEditItem(index);
    }
}
