/*
 * Forwards a click to the fragment's progress-bar handler, passing the clicked view through; it
 * keeps no state besides the fragment and is built only through the static factory.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

final class ProfileFourthClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    private ProfileFourthClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(UserProfileFragment fragment) {
        return new ProfileFourthClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onProgressBarClick(v);
    }
}
