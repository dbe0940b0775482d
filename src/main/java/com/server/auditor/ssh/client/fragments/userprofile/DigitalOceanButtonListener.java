/*
 * Routes a tap on the DigitalOcean import row. A Pro session opens the fragment's DigitalOcean
 * cloud server screen, and any other session is sent to the upgrade screen instead.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

import com.server.auditor.ssh.client.app.AppSession;

final class DigitalOceanButtonListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    private DigitalOceanButtonListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(UserProfileFragment fragment) {
        return new DigitalOceanButtonListener(fragment);
    }

    @Override
    public void onClick(View v) {
        if (AppSession.getInstance().isProMode()) {
            fragment.openDigitalOceanServers();
        } else {
            fragment.openGoProScreen();
        }
    }
}
