/*
 * Calls onLoadMore when a list scrolls near its end, and uses the loading flag so that a second
 * request is not made while the first is still pending. onLoadMore's return value becomes the new
 * loading flag, and resetLoading clears it from outside.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.widget.AbsListView;

import com.server.auditor.ssh.client.app.AppComponent;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    /**
     * Number of items from the end of the list at which the next page is requested.
     */
    private int visibleThreshold = 5;
    /**
     * Item count recorded when the last load finished. A growth past this count marks the load as
     * done.
     */
    private int previousVisibleTotal = 0;
    private boolean loading = true;

    public void resetLoading() {
        loading = false;
    }

    public abstract boolean onLoadMore(int page);

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When the list shrinks, for example after deletions or a cleared adapter, the baseline is
        // lowered. An empty list also sets loading, so the next non-empty list finishes that load
        // and records its size.
        if (totalItemCount < previousVisibleTotal) {
            this.previousVisibleTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        if (loading && totalItemCount > previousVisibleTotal) {
            loading = false;
            previousVisibleTotal = totalItemCount;
        }

        // request more items once the end of the list comes within the threshold
        if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount && 
                visibleItemCount != totalItemCount) {
            // The page argument is the size of the full cached history list, not a page counter.
            // For example, with first=10, visible=10 and total=24, 10+10+5 = 25 ≥ 24, so a load is
            // requested unless the whole list already fits on screen.
            loading = onLoadMore((AppComponent.getInstance().getLastConnectionCacheDBAdapter().getFullItemsList().size()));
        }
    }
}
