/*
 * Runs one HistoryRefreshEvent on the UI thread after HistoryFragment posts it to the grid. It
 * acts only while the fragment is visible. It sets paging on or off from the event's refresh flag
 * before resetScrollState reads that flag, then reloads history through loader 0 and hides the
 * refresh indicator.
 */
package com.server.auditor.ssh.client.fragments.history;

final class HistoryUpdateRunnable implements Runnable {

    private final HistoryFragment fragment;
    private final HistoryRefreshEvent event;

    private HistoryUpdateRunnable(HistoryFragment fragment, HistoryRefreshEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    public static Runnable create(HistoryFragment fragment, HistoryRefreshEvent event) {
        return new HistoryUpdateRunnable(fragment, event);
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            fragment.historySyncEnabled = event.isRefresh();
            fragment.resetScrollState();
            fragment.getLoaderManager().initLoader(0, null, fragment).forceLoad();
            fragment.hideRefresh();
        }
    }
}
