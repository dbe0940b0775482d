package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/**
 * Forwards a click on the change-password button to the fragment; holds no state besides the
 * fragment.
 */
final class ProfileSecondClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    private ProfileSecondClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(UserProfileFragment fragment) {
        return new ProfileSecondClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.openChangePassword();
    }
}
