package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/**
 * Forwards a click on the sync row to the fragment; holds no state besides the fragment.
 */
final class ProfileSeventhClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    private ProfileSeventhClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(UserProfileFragment fragment) {
        return new ProfileSeventhClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.startSync();
    }
}
