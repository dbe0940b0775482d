package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/**
 * Forwards a click on the logout button to the fragment; holds no state besides the fragment.
 */
final class ProfileFirstClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    private ProfileFirstClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(UserProfileFragment fragment) {
        return new ProfileFirstClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.showLogoutDialog();
    }
}
