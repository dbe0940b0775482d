package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.DialogInterface;

/**
 * Forwards the logout dialog's button clicks to the fragment, passing the dialog and the button
 * index through unchanged.
 */
final class DialogButtonClickListener implements DialogInterface.OnClickListener {

    private final UserProfileFragment fragment;

    private DialogButtonClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(UserProfileFragment fragment) {
        return new DialogButtonClickListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserProfileFragment.onLogoutDialogClick(fragment, dialog, which);
    }
}
