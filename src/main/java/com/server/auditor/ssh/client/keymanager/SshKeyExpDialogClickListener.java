/*
 * Passes each dialog button click, with its dialog and which-button code, to
 * SshKeyExpActivity.handleDialogClick along with the activity captured at creation. Only create
 * can build instances.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.DialogInterface;

final class SshKeyExpDialogClickListener implements DialogInterface.OnClickListener {

    private final SshKeyExpActivity activity;

    private SshKeyExpDialogClickListener(SshKeyExpActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(SshKeyExpActivity activity) {
        return new SshKeyExpDialogClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SshKeyExpActivity.handleDialogClick(activity, dialog, which);
    }
}
