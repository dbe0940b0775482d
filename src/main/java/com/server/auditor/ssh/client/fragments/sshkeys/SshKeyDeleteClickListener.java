/*
 * Button listener for the key-deletion confirmation dialog. The positive button deletes the key
 * through `SshKeyDeleter` and notifies its listener; every button then closes the dialog.
 */
package com.server.auditor.ssh.client.fragments.sshkeys;

import android.content.DialogInterface;

import com.server.auditor.ssh.client.keymanager.SshKeyInfo;

final class SshKeyDeleteClickListener implements DialogInterface.OnClickListener {

    private final SshKeyDeleter deleter;
    private final SshKeyInfo sshKey;

    /**
     * Instances come only from `create`, which returns them typed as the plain dialog listener.
     */
    private SshKeyDeleteClickListener(SshKeyDeleter deleter, SshKeyInfo sshKey) {
        this.deleter = deleter;
        this.sshKey = sshKey;
    }

    public static DialogInterface.OnClickListener create(SshKeyDeleter deleter, SshKeyInfo sshKey) {
        return new SshKeyDeleteClickListener(deleter, sshKey);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button deletes; the negative button falls through to closing the
        // dialog.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                deleter.deleteKeyById(sshKey.getId(), true);
                break;
            }
        }
        // Runs for every button, so the dialog closes whether or not a key was deleted.
        dialog.cancel();
        dialog.dismiss();
    }
}
