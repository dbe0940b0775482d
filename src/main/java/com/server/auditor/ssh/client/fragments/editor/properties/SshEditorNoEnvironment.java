/*
 * SSH editor variant that binds all the usual views, then hides the environment-variables editor.
 */
package com.server.auditor.ssh.client.fragments.editor.properties;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public class SshEditorNoEnvironment extends SshPropertiesEditor {
    public SshEditorNoEnvironment(Context context, FragmentManager fragmentManager, GroupDBModel group, View parentView) {
        super(context, fragmentManager, group, parentView);
    }

    @Override
    protected void bindViews(View parentView) {
        super.bindViews(parentView);
        // Runs after super.bindViews, whose feature-flag check may have made this editor visible,
        // so it stays hidden whatever the flag says.
        environmentVariablesEditor.setVisibility(View.GONE);
    }
}
