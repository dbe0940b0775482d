/*
 * Shared, stateless dialog button handler that cancels the dialog it belongs to, whichever button
 * was pressed.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.tabs;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

    private CancelListener() {
    }

    private static final CancelListener INSTANCE = new CancelListener();

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() also fires the dialog's OnCancelListener, if any, before dismissing it.
        dialog.cancel();
    }
}
