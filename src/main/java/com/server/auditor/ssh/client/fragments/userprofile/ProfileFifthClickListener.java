/*
 * Forwards a click to the fragment's renewal-time handler, passing the clicked view through; it
 * keeps no state besides the fragment and is built only through the static factory.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

final class ProfileFifthClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    private ProfileFifthClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(UserProfileFragment fragment) {
        return new ProfileFifthClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onRenewalTimeClick(v);
    }
}
