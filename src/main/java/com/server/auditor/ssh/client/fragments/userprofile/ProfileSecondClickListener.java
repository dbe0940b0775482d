package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/**
 * Forwards a view click to the fragment's second layout handler; holds no state besides the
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
        fragment.lambda$initializeLayout$1(v);
    }
}
