/*
 * Fills the base grid layout with a sticky-header grid in multi-choice mode, an empty view and a
 * swipe-to-refresh layout. It implements AbstractGridFragment's selection and refresh hooks on
 * that grid. The adapter must be set before onCreateView, because that is when it is attached and
 * when scroll handling is chosen. Pulling to refresh starts a full sync, and onStart enables the
 * gesture only for a logged-in session.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid.CheckableGridAdapter;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.fragments.layout.LayoutUtils;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.tonicartos.widget.amazinggridview.StickyGridHeadersGridView;

public abstract class SwipeGridFragment extends AbstractGridFragment {

    private MultiSwipeRefreshLayout refreshLayout;
    protected StickyGridHeadersGridView gridView;
    /**
     * The last empty-state flag, kept so a view rebuilt later shows the same normal or active
     * variant.
     */
    private boolean emptyShown = false;

    /**
     * Only a CheckableGridAdapter gets this listener. Its animation duration is 0 while the grid
     * scrolls or flings, and 300 once the grid is idle again.
     */
    private void attachScrollPause() {
        if (getAdapter() instanceof CheckableGridAdapter) {
            final CheckableGridAdapter checkableAdapter = (CheckableGridAdapter) getAdapter();
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        checkableAdapter.setAnimationDuration(300L);
                    } else {
                        checkableAdapter.setAnimationDuration(0L);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    @Override
    public void setEmptyState(boolean hasFilter) {
        // The flag is recorded even before the view exists, and onCreateView replays it.
        emptyShown = hasFilter;
        if (getEmptyViewHolder() != null && getEmptyViewHolder().getEmptyView() != null) {
            getEmptyViewHolder().updateEmptyState(hasFilter);
        }
    }

    @Override
    public void showRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void clearSelection() {
        if (gridView != null) {
            // clearChoices drops the grid's checked state, each adapter position is then set
            // unchecked, and the adapter redraws its item views.
            gridView.clearChoices();
            for (int i = 0; i < getAdapter().getCount(); i++) {
                gridView.setItemChecked(i, false);
            }
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected long[] getSelectedIds() {
        // Returns null while there is no grid, that is, before onCreateView.
        return gridView != null ? gridView.getCheckedItemIds() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View grid = super.onCreateView(inflater, container, savedInstanceState);
        assert grid != null;
        FrameLayout txGroup = (FrameLayout) grid.findViewById(R.id.content_frame);
        // Inflating with a parent attaches the layout and returns the parent. gridContainer is
        // therefore the content_frame FrameLayout, and the lookups below search inside it.
        View gridContainer = inflater.inflate(R.layout.grid_layout, txGroup);
        gridView = (StickyGridHeadersGridView) gridContainer.findViewById(R.id.gridView);

        setEmptyViewHolder(
                new EmptyViewHolder(
                        gridContainer.findViewById(R.id.grid_empty_view),
                        emptyStrings));
        // Multiple choice lets the grid keep several checked ids, which getSelectedIds reads and
        // both click handlers rely on.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        gridView.setOnItemLongClickListener(this);
        gridView.setAreHeadersSticky(false);
        gridView.setOnItemClickListener(this);

        if (getAdapter() != null) {
            gridView.setAdapter(getAdapter());
        }

        // The grid shows this view itself whenever the adapter is empty. setEmptyState then
        // applies the remembered variant.
        gridView.setEmptyView(getEmptyViewHolder().getEmptyView());
        attachScrollPause();
        setEmptyState(emptyShown);
        LayoutUtils.setFadeInAnimation(gridContainer);
        refreshLayout = (MultiSwipeRefreshLayout) gridContainer.findViewById(R.id.swipe_refresh_layout_grid_view);
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        // Only the grid's ability to scroll up decides whether a pull starts a refresh.
        refreshLayout.setSwipeableChildren(R.id.gridView);
        refreshLayout.setOnRefreshListener(createRefreshListener());
        return grid;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen title from getTitleResId is sent to analytics on every start.
        AnalyticsTracker.getInstance().sendScreen(getResources().getString(getTitleResId()));
        if (refreshLayout != null) {
            AppSession appSession = AppSession.getInstance();
            // The login state is checked on every start, so logging in or out takes effect when
            // the screen is shown again.
            if (!appSession.isLoggedIn()) {
                refreshLayout.setEnabled(false);
            } else {
                refreshLayout.setEnabled(true);
            }
        }
    }

    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppComponent.getInstance().getSyncServiceHelper().startFullSync();
            }
        };
    }

    protected void releaseRefreshLayout() {
        if (refreshLayout != null) {
            // Passing 0 replaces the swipeable children before the reference is dropped. After
            // that, showRefresh, hideRefresh and onStart skip the layout because it is null.
            refreshLayout.setSwipeableChildren(0);
            refreshLayout = null;
        }
    }
}
