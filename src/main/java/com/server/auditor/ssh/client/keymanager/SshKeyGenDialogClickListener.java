/*
 * Forwards each dialog button click, with its dialog and which-button code, to
 * SshKeyGenActivity.handleDialogClick, passing the activity captured when create built this
 * listener.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.DialogInterface;

final class SshKeyGenDialogClickListener implements DialogInterface.OnClickListener {

    private final SshKeyGenActivity activity;

    private SshKeyGenDialogClickListener(SshKeyGenActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(SshKeyGenActivity activity) {
        return new SshKeyGenDialogClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SshKeyGenActivity.handleDialogClick(activity, dialog, which);
    }
}
