/*
 * Turns a swipe-to-refresh gesture into a request to the fragment's presenter that re-applies the
 * fragment's current hidden-file sort mode.
 */
package com.server.auditor.ssh.client.sftp;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final SftpFragment fragment;

    private RefreshListener(SftpFragment fragment) {
        this.fragment = fragment;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(SftpFragment fragment) {
        return new RefreshListener(fragment);
    }

    @Override
    public void onRefresh() {
        // hiddenMode is read when the gesture happens, so a mode changed later through
        // setHiddenMode is the one applied.
        fragment.presenter.applySortMode(fragment.hiddenMode);
    }
}
