package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Forwards the reload dialog's button clicks to the fragment together with the CheckBox
 * captured at creation, so the handler can read its state when the click happens.
 */
final class CheckBoxDialogClickListener implements DialogInterface.OnClickListener {

    private final UserProfileFragment fragment;
    private final CheckBox checkBox;

    private CheckBoxDialogClickListener(UserProfileFragment fragment, CheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    public static DialogInterface.OnClickListener create(UserProfileFragment fragment,
                                         CheckBox checkBox) {
        return new CheckBoxDialogClickListener(fragment, checkBox);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserProfileFragment.onReloadDialogClick(fragment, checkBox, dialog, which);
    }
}
