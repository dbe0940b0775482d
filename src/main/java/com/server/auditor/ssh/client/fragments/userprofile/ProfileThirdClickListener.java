/*
 * Forwards a click to the fragment's method that opens the pro screen, passing the clicked view
 * through; it keeps no state besides the fragment and is built only through the static factory.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

final class ProfileThirdClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    private ProfileThirdClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(UserProfileFragment fragment) {
        return new ProfileThirdClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.openProScreen(v);
    }
}
