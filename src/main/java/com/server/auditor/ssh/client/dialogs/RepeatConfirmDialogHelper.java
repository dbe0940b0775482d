/*
 * Shows a warning-styled confirmation alert whose positive button runs the caller's listener and
 * whose cancel button just closes the dialog.
 */
package com.server.auditor.ssh.client.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;

public class RepeatConfirmDialogHelper {

    /**
     * Nothing is returned or kept. Each call builds and shows a new dialog, so calling twice gives
     * two dialogs.
     */
    public static void show(Context context, DialogInterface.OnClickListener positiveClickListener) {
        new AlertDialog
                .Builder(context)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setTitle(R.string.repeat_dialog_title)
                .setMessage(R.string.repeat_dialog_message)
                .setPositiveButton(R.string.repeat_dialog_ok, positiveClickListener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
