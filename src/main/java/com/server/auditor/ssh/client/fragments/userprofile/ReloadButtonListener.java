/*
 * Handles the reload button. Taps are ignored while a sync is running or when the session is not
 * Pro; otherwise the fragment's reload flow starts, and that flow may first ask for confirmation.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

import com.server.auditor.ssh.client.app.AppSession;

final class ReloadButtonListener implements View.OnClickListener {

    private final UserProfileFragment fragment;

    private ReloadButtonListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(UserProfileFragment fragment) {
        return new ReloadButtonListener(fragment);
    }

    @Override
    public void onClick(View v) {
        if (!fragment.isSyncing()) {
            if (AppSession.getInstance().isProMode()) {
                fragment.reloadDataWithDialog();
            }
        }
    }
}
