/*
 * Holds one shared, stateless button handler that only dismisses the dialog it was clicked in, so
 * any number of dialogs can use the same instance.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private static final CancelClickListener instance = new CancelClickListener();

    private CancelClickListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
