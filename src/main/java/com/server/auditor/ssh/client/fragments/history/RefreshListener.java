/*
 * Turns a swipe-to-refresh gesture into HistoryFragment.syncHistory, which shows the refresh
 * indicator and starts a history sync with a null page.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    
    private final HistoryFragment fragment;
    
    private RefreshListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(HistoryFragment fragment) {
        return new RefreshListener(fragment);
    }

    @Override
    public void onRefresh() {
        fragment.syncHistory();
    }
}
