/*
 * Identity-editor listener that writes every reported identity straight into the owning SSH
 * editor's config, so the model follows the identity picker without waiting for a save;
 * editor.config must be non-null when a change arrives.
 */
package com.server.auditor.ssh.client.fragments.editor.properties;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

final class IdentityChangeHandler implements IdentityEditorLayout.OnIdentityChangedListener {

    private final SshPropertiesEditor editor;

    private IdentityChangeHandler(SshPropertiesEditor editor) {
        this.editor = editor;
    }

    public static IdentityEditorLayout.OnIdentityChangedListener create(SshPropertiesEditor editor) {
        return new IdentityChangeHandler(editor);
    }

    @Override
    public void onIdentityChanged(Identity identity) {
        editor.config.setIdentity(identity);
    }
}
