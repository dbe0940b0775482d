/*
 * Adapts a dialog button click to a session callback. It passes along the edit field and text
 * bound when the listener was created, so the owner knows which input the click belongs to.
 */
package com.server.auditor.ssh.client.sftp;

import android.content.DialogInterface;
import android.widget.EditText;

final class DialogClickHandler implements DialogInterface.OnClickListener {

    private final SftpFragment.ConnectionSessionCallback owner;
    private final EditText editText;
    private final String text;

    private DialogClickHandler(SftpFragment.ConnectionSessionCallback owner,
                               EditText editText, String text) {
        this.owner = owner;
        this.editText = editText;
        this.text = text;
    }

    public static DialogInterface.OnClickListener create(SftpFragment.ConnectionSessionCallback owner,
                                                         EditText editText, String text) {
        return new DialogClickHandler(owner, editText, text);
    }

    @Override
    public void onClick(DialogInterface di, int i) {
        // The dialog and the button id (i) are forwarded unchanged after the bound values.
        owner.onClick(editText, text, di, i);
    }
}
