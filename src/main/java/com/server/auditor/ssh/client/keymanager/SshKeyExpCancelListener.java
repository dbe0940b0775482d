/*
 * Sends each dialog cancel to SshKeyExpActivity.handleDialogCancel, passing the captured activity
 * and the cancelled dialog. Instances are built only through create, because the constructor is
 * private.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.DialogInterface;

final class SshKeyExpCancelListener implements DialogInterface.OnCancelListener {

    private final SshKeyExpActivity activity;

    private SshKeyExpCancelListener(SshKeyExpActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnCancelListener create(SshKeyExpActivity activity) {
        return new SshKeyExpCancelListener(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SshKeyExpActivity.handleDialogCancel(activity, dialog);
    }
}
