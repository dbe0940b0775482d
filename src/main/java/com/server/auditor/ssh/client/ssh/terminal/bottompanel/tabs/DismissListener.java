/*
 * Shared, stateless dialog button handler that dismisses its dialog without the cancel callback
 * that cancel() would fire.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.tabs;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    private DismissListener() {
    }

    private static final DismissListener INSTANCE = new DismissListener();

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Used for the rename dialog's Cancel button, so the typed text is simply dropped.
        dialog.dismiss();
    }
}
