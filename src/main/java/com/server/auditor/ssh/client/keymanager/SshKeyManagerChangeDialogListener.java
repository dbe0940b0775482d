/*
 * Remembers one key's id, label, type and path along with the activity. Every dialog button click
 * passes all of them, plus the dialog and which-button code, to
 * SshKeyManagerChangeActivity.handleDialogClick. The static handler therefore receives the key
 * details fixed when create was called, not values read at click time.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.DialogInterface;

final class SshKeyManagerChangeDialogListener implements DialogInterface.OnClickListener {

    /**
     * These are fixed at creation, so one listener always reports the same key, even if the
     * activity's state changes later.
     */
    private final String keyId;
    private final String keyLabel;
    private final String keyType;
    private final String keyPath;
    private final SshKeyManagerChangeActivity activity;

    private SshKeyManagerChangeDialogListener(SshKeyManagerChangeActivity activity,
                                              String keyId, String keyLabel,
                                              String keyType, String keyPath) {
        this.activity = activity;
        this.keyId = keyId;
        this.keyLabel = keyLabel;
        this.keyType = keyType;
        this.keyPath = keyPath;
    }

    public static DialogInterface.OnClickListener create(SshKeyManagerChangeActivity activity,
                                                         String keyId, String keyLabel,
                                                         String keyType, String keyPath) {
        return new SshKeyManagerChangeDialogListener(activity,
                keyId, keyLabel, keyType, keyPath);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SshKeyManagerChangeActivity.handleDialogClick(activity, keyId, keyLabel, keyType, keyPath,
                dialog, which);
    }
}
