package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/**
 * Forwards a click on the AWS import row to the fragment; holds no state besides the fragment.
 */
final class ProfileSixthClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    private ProfileSixthClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(UserProfileFragment fragment) {
        return new ProfileSixthClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        UserProfileFragment.onAwsImportClick(fragment, v);
    }
}
