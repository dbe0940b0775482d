/*
 * Lists recently used hosts. A loader reads and sorts the local history off the main thread, and
 * onLoadFinished copies the result into the hosts list shared with HistoryAdapter. While started,
 * the fragment listens on the event bus for HistoryRefreshEvent and posts a HistoryUpdateRunnable,
 * which stores the event's refresh flag in historySyncEnabled, resets paging and reloads. A
 * signed-in user with network also triggers a server sync on start and on swipe-to-refresh.
 * Further pages are requested on scroll only while historySyncEnabled is set. Clear-all goes
 * through a confirmation dialog handled by ClearConfirmListener.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid2.HistoryAdapter;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.fragments.containers.EmptyViewStrings;
import com.server.auditor.ssh.client.fragments.containers.SwipeGridFragment;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.dialogs.ConfirmDialogBuilder;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends SwipeGridFragment implements LoaderManager.LoaderCallbacks<List<UsedHost>> {

    private EndlessScrollListener scrollListener;
    /**
     * Package-private so HistoryUpdateRunnable can set it. It stays false until a refresh event
     * arrives, and while false scroll paging starts no syncs.
     */
    boolean historySyncEnabled = false;
    /**
     * The single list the adapter holds through setHosts; it is cleared and refilled in place,
     * never replaced.
     */
    private List<UsedHost> hosts = new ArrayList<UsedHost>();
    private HistoryAdapter historyAdapter;

    @Override
    public int getTitleResId() {
        return R.string.history_title;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onLoadFinished(Loader<List<UsedHost>> loader, List<UsedHost> data) {
        showHistory(loader, data);
    }

    public void showHistory(Loader<List<UsedHost>> loader, List<UsedHost> data) {
        // With rows, the empty-view title becomes the loading text with no hint (0); with none, it
        // becomes the no-saved-history title and hint. setEmptyState then pushes the new strings
        // to the empty views.
        if (data.size() > 0) {
            emptyStrings.setTitleResPair(R.string.loading, R.string.empty_text_search);
            emptyStrings.setHintRes(0);
            emptyStrings.setImageResPair(R.drawable.empty_history, R.drawable.empty_history);
        } else {
            emptyStrings.setTitleResPair(R.string.no_saved_history, R.string.empty_text_search);
            emptyStrings.setHintRes(R.string.no_saved_history_hint);
            emptyStrings.setImageResPair(R.drawable.empty_history, R.drawable.empty_history);
        }
        setEmptyState(false);

        hosts.clear();
        hosts.addAll(data);
        historyAdapter.setHosts(hosts);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    protected void configureEmptyStrings(EmptyViewStrings emptyViewStrings) {
        emptyViewStrings.setTitleRes(R.string.loading);
        emptyViewStrings.setImageRes(R.drawable.menu_history);
    }

    @Override
    public int getActionMenuRes() {
        return R.menu.history_contextual_menu;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        AnalyticsTracker.getInstance().sendTimingLabelled(
                getString(getTitleResId()),
                "Item Action Clicked",
                (String) item.getTitle(),
                0L
        );
        boolean success;
        if (super.onActionItemClicked(mode, item)) {
            success = true;
        } else {
            // Only the first selected id is used, read as an adapter position; onPrepareActionMode
            // shows these actions only when exactly one item is selected.
            int position = (int) getSelectedIds()[0];
            UsedHost host = (UsedHost) getAdapter().getItem(position);
            switch (item.getItemId()) {
                case R.id.add_to_host:
                    itemClickHandler.onConnectionDeleted(host);
                    break;

                case R.id.connect:
                    itemClickHandler.onConnectionAdded(host);
                    break;
                // Unhandled items return false at once, leaving the selection and the action mode
                // unchanged.
                default:
                    return false;
            }

            clearSelection();
            mode.finish();
            success = true;
        }

        return success;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created here, before any view exists, so view setup can attach it through
        // getAdapter.
        historyAdapter = new HistoryAdapter(getActivity(), new ArrayList<>());
        historyAdapter.setHosts(hosts);
        setAdapter(historyAdapter);
    }

    @Override
    public Loader<List<UsedHost>> onCreateLoader(int id, Bundle args) {
        return new HistoryLoader(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu before history_menu is added; super
        // runs afterwards and can add its own items.
        menu.clear();
        inflater.inflate(R.menu.history_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Subscribe
    public void onHistoryUpdated(HistoryRefreshEvent event) {
        if (gridView != null) {
            // Posting to the grid runs the update on the UI thread after this handler returns;
            // without a grid the event is dropped.
            gridView.post(HistoryUpdateRunnable.create(this, event));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        hosts.clear();
        historyAdapter.setHosts(hosts);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case R.id.clear_all_connections:
                showClearAllDialog();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);
        long[] ids = getSelectedIds();

        // Individual actions read getSelectedIds()[0], so their group is shown only for a single
        // selection.
        if (ids.length == 1) {
            menu.setGroupVisible(R.id.menu_group_individual, true);
        } else {
            menu.setGroupVisible(R.id.menu_group_individual, false);
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem clearItem = menu.findItem(R.id.clear_all_connections);
        if (clearItem != null) {
            // Disabled when the adapter is missing or has no rows; onResume invalidates the menu
            // so this check runs again.
            clearItem.setEnabled(!isAdapterEmpty());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so refresh events are handled only
        // while the fragment is started.
        EventBusHolder.getEventBus().register(this);

        // attachScrollPause sets a listener on gridView, so the grid must exist by onStart.
        attachScrollPause();
        loadHistory();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHolder.getEventBus().unregister(this);
    }

    @Override
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return RefreshListener.create(this);
    }

    /**
     * Swipe-to-refresh goes through the RefreshListener from createRefreshListener, not through
     * this method.
     */
    public void onRefresh() {
        // Do nothing.
    }

    @Override
    public void deleteSelected() {
        // Ids are read before clearSelection unchecks everything. Each id is taken as an adapter
        // position and mapped to that host's own id. For example, positions 0 and 2 give the ids
        // of the first and third rows, which are then unboxed into a long array.
        long[] ids = getSelectedIds();
        clearSelection();

        List<Long> hosts = new ArrayList<Long>();
        if (ids != null) {
            for (long id : ids) {
                hosts.add(((UsedHost) getAdapter().getItem((int) id)).getId());
            }
        }
        long[] remove = new long[hosts.size()];
        for (int i = 0; i < hosts.size(); i++) {
            remove[i] = hosts.get(i);
        }
        itemClickHandler.onItemsRemoved(remove);
    }

    private void attachScrollPause() {
        if (scrollListener == null) {
            // Created once and reused on later starts. Each page request starts a sync for that
            // page only when historySyncEnabled is set, and it returns true either way.
            scrollListener = new EndlessScrollListener() {
                @Override
                public boolean onLoadMore(int page) {
                    if (historySyncEnabled) {
                        AppComponent.getInstance().getSyncServiceHelper().startHistorySync(null, page);
                    }
                    return true;
                }
            };
        }
        gridView.setOnScrollListener(scrollListener);
    }

    private void loadHistory() {
        // Loader id 0 is shared with HistoryUpdateRunnable. initLoader reuses an existing loader
        // with that id, and forceLoad starts a fresh background read.
        getLoaderManager().initLoader(0, null, this).forceLoad();
        if (AppSession.getInstance().isLoggedIn() && AppUtils.isNetworkAvailable(getContext())) {
            syncHistory();
        }
    }

    /**
     * Package-private for RefreshListener. It passes a null page, whereas onLoadMore passes a page
     * number.
     */
    final void syncHistory() {
        showRefresh();
        AppComponent.getInstance().getSyncServiceHelper().startHistorySync(null, null);
    }

    final void resetScrollState() {
        // The flag is checked first, so HistoryUpdateRunnable must set it before calling this. The
        // listener must already exist, which attachScrollPause in onStart ensures.
        if (historySyncEnabled) {
            scrollListener.resetLoading();
        }
    }

    final void showClearAllDialog() {
        AnalyticsTracker.getInstance().sendTimingLabelled(
                getString(getTitleResId()),
                "Item Action Clicked",
                "Clear all",
                0L
        );
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(dialogBuilder);
        // One listener serves both buttons and checks which one was pressed.
        DialogInterface.OnClickListener clearConfirmListener = ClearConfirmListener.create(this);
        confirmDialogBuilder.getBuilder()
                .setPositiveButton(R.string.ok, clearConfirmListener)
                .setNegativeButton(R.string.cancel, clearConfirmListener)
                .create().show();
    }

    private boolean isAdapterEmpty() {
        return historyAdapter == null || historyAdapter.isEmpty();
    }
}
