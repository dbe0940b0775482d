/*
 * Adapts the mosh editor's toggle callback to SshPropertiesEditor.setMoshEnabled, passing along
 * the editor captured at creation. This way the SSH properties editor learns each time mosh is
 * switched on or off.
 */
package com.server.auditor.ssh.client.fragments.editor.properties;

import com.server.auditor.ssh.client.widget.editors.MoshEditorLayout;

final class MoshLayoutListener implements MoshEditorLayout.OnMoshEnabledListener {

    private final SshPropertiesEditor fragment;

    private MoshLayoutListener(SshPropertiesEditor fragment) {
        this.fragment = fragment;
    }

    public static MoshEditorLayout.OnMoshEnabledListener create(SshPropertiesEditor fragment) {
        return new MoshLayoutListener(fragment);
    }

    @Override
    public void onMoshToggled(boolean isEnabled) {
        SshPropertiesEditor.setMoshEnabled(fragment, isEnabled);
    }
}
