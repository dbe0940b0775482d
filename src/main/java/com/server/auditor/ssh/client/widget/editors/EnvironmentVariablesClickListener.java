/*
 * Click handler for the add-variable action. Any click on its view calls showAddVariableFragment
 * on the layout; which view was clicked is ignored.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

final class EnvironmentVariablesClickListener implements View.OnClickListener {

    private final EnvironmentVariablesEditorLayout layout;

    private EnvironmentVariablesClickListener(EnvironmentVariablesEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.showAddVariableFragment();
    }

    public static View.OnClickListener create(EnvironmentVariablesEditorLayout layout) {
        return new EnvironmentVariablesClickListener(layout);
    }
}
