/*
 * Click handler for the change-username button: each tap asks the profile fragment to show the
 * change-username dialog. It passes on the inflater it was created with, which the fragment uses
 * to inflate the dialog's layout.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.LayoutInflater;
import android.view.View;

final class ChangeUsernameClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;
    private final LayoutInflater inflater;

    private ChangeUsernameClickListener(UserProfileFragment fragment, LayoutInflater inflater) {
        this.fragment = fragment;
        this.inflater = inflater;
    }

    public static View.OnClickListener create(UserProfileFragment fragment, LayoutInflater inflater) {
        return new ChangeUsernameClickListener(fragment, inflater);
    }

    @Override
    public void onClick(View v) {
        fragment.showChangeUsernameDialog(inflater);
    }
}
