package com.server.auditor.ssh.client.ssh.terminal.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks the user to pick one of a few actions; the listener gets the index of the picked one.
 */
public final class ChoiceDialog {

    public interface OnChoiceListener {
        void onChoice(int index);
    }

    private ChoiceDialog() {
    }

    public static AlertDialog show(Context context, CharSequence title, CharSequence[] choices,
                                   final OnChoiceListener listener) {
        // Cancel only closes the dialog and the listener is not called, so callers cannot tell a
        // cancel from a dismissal.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into choices.
                        listener.onChoice(which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
