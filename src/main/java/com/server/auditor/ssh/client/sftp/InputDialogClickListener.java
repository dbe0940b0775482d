/*
 * Handles the buttons of a text-input dialog opened by the SFTP fragment. The negative button
 * hides the soft keyboard for the input and dismisses the dialog. The positive button hands the
 * typed text to the fragment's putString and cancels the dialog.
 */
package com.server.auditor.ssh.client.sftp;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class InputDialogClickListener implements DialogInterface.OnClickListener {

    private final SftpFragment fragment;
    private final EditText input;

    private InputDialogClickListener(SftpFragment fragment, EditText editText) {
        this.fragment = fragment;
        input = editText;
    }

    public static DialogInterface.OnClickListener create(SftpFragment fragment, EditText editText) {
        return new InputDialogClickListener(fragment, editText);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Button codes other than negative and positive match no case, so this listener does
        // nothing for them.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                final InputMethodManager imm = (InputMethodManager) fragment.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                fragment.putString(input.getText().toString());
                dialog.cancel();
                break;
        }
    }
}
