/*
 * Shows command suggestions and recent hosts in a list, filters them by the queries passed to
 * onQueryChanged, and reports taps and long presses to a SelectionListener. Each resume starts a
 * background load whose result replaces the model's lists. When enabled, the Bonjour item triggers
 * a reload followed by local network discovery, and BonjourListener adds the hosts it finds to the
 * model. The package-visible fields are shared with BonjourListener and the tasks it posts.
 */
package com.server.auditor.ssh.client.fragments.suggestions;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.adapter.SuggestionsAdapter;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.items.SuggestionItem;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.items.SuggestionItemFactory;
import com.server.auditor.ssh.client.fragments.nsd.NsdLoader;
import com.server.auditor.ssh.client.interfaces.StringListener;

import java.util.Collection;
import java.util.List;

public class SuggestionsFragment extends FloatingActionFragment implements StringListener {
    MultiSwipeRefreshLayout swipeRefresh;
    TextView emptyTitle;
    /**
     * Last query accepted by onQueryChanged, starting empty. It is reapplied whenever a discovered
     * host is added.
     */
    String query;
    SuggestionsAdapter adapter;
    SuggestionsModel model;
    private View emptyView;
    private final SuggestionLoader loader = new SuggestionLoader();
    private SelectionListener listener;
    /**
     * Null until setFilterEnabled is called, so setupAdapter overrides the model's setting only
     * when the owner set one.
     */
    private Boolean filterEnabled;
    @Nullable
    private NsdLoader discovery;

    public SuggestionsFragment() {
        query = "";
        model = new SuggestionsModel();
    }

    /**
     * Must run before setupRecyclerView, which attaches this adapter to the list.
     */
    private void setupAdapter() {
        adapter = new SuggestionsAdapter(model, createItemListener());
        if (filterEnabled != null)
            model.setFilterEnabled(filterEnabled);
    }

    private void setupRecyclerView(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.suggestion_recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
        (v.findViewById(R.id.grid_empty_hint)).setVisibility(View.GONE);
        (v.findViewById(R.id.grid_empty_image)).setVisibility(View.GONE);
        emptyView = v.findViewById(R.id.grid_empty_view);
        emptyTitle = (TextView) v.findViewById(R.id.grid_empty_title);
    }

    private void addBonjourItem(Collection<SuggestionItem> items) {
        // Network service discovery needs API 16 (Jelly Bean), so both the user setting and the
        // platform version gate the item.
        if (!AppSession.getInstance().isBonjourEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            return;
        // The item is identified later only by this command string, which handleSelection,
        // markDiscoveryInProgress and DiscoveryStoppedTask all compare against.
        items.add(SuggestionItemFactory.
                createFromDiscovery(getString(R.string.discover_local_hosts), R.drawable.ic_wifi_tethering_black, R.string.other, "Start Bonjour (DNS-SD) search"));
        discovery = new NsdLoader(getActivity());
    }

    private void updateItems(List<SuggestionItem> suggestions, List<SuggestionItem> recentItems) {
        // The Bonjour item is added to the recent items, which setItems turns into the full list
        // shown before any filtering.
        addBonjourItem(recentItems);
        model.setItems(suggestions, recentItems);
        adapter.notifyDataSetChanged();
    }

    private boolean handleSelection(SuggestionItem item) {
        // Returning false for the Bonjour item keeps the tap from reaching the SelectionListener.
        // Every other item returns true and is forwarded.
        if ("Start Bonjour (DNS-SD) search".equals(item.getCommand())) {
            // The spinner doubles as the in-progress flag. While it shows, another tap only toasts
            // instead of starting a second load and discovery.
            if (!swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
                loader.startLoad(new SuggestionLoader.LoadCallback() {
                    @Override
                    public void onLoaded(List<SuggestionItem> suggestions, List<SuggestionItem> recentItems) {
                        // Skips the update if the fragment was hidden or detached while the
                        // background load ran.
                        if (isVisible()) {
                            updateItems(suggestions, recentItems);
                            markDiscoveryInProgress();
                        }
                    }
                });
            } else
                Toast.makeText(getActivity(), R.string.discovering_in_process_toast, Toast.LENGTH_SHORT).show();

            return false;
        }
        return true;
    }

    @NonNull
    private SuggestionsAdapter.ItemActionListener createItemListener() {
        return new SuggestionsAdapter.ItemActionListener() {
            @Override
            public void onItemClick(SuggestionItem item) {
                // Taps are ignored entirely while no listener is set.
                if (listener != null && handleSelection(item))
                    listener.onItemSelected(item);
            }

            @Override
            public boolean onItemLongClick(SuggestionItem item) {
                // With a listener set, long presses are always consumed. Items in the "other"
                // section, such as the local shell and the Bonjour item, are never offered for
                // removal.
                if (listener != null) {
                    if (item.getSection() != R.string.other) {
                        listener.onItemRemoveRequested(item);
                    }
                    return true;
                }
                return false;
            }
        };
    }

    private void setupSwipeRefresh(View v) {
        swipeRefresh = (MultiSwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout_list_view);
        swipeRefresh.setSwipeableChildren(R.id.suggestion_recycler_view);
        swipeRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh does the same as tapping the Bonjour item: it reloads both
                // lists, then restarts discovery.
                loader.startLoad(new SuggestionLoader.LoadCallback() {
                    @Override
                    public void onLoaded(List<SuggestionItem> suggestions, List<SuggestionItem> recentItems) {
                        if (isVisible()) {
                            updateItems(suggestions, recentItems);
                            markDiscoveryInProgress();
                        }
                    }
                });
            }
        });
        swipeRefresh.setEnabled(AppSession.getInstance().isBonjourEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
        swipeRefresh.setEnabled(false);
    }

    /**
     * Does nothing when no discovery loader exists. Otherwise it relabels the first idle Bonjour
     * item and stops any running discovery, so two searches never overlap. It then starts a new
     * search that reports to a fresh BonjourListener.
     */
    private void markDiscoveryInProgress() {
        if (discovery != null) {
            for (int i = 0; i < model.getVisibleItems().size(); ++i) {
                SuggestionItem item = model.getVisibleItems().get(i);
                if (!item.isInProgress() && "Start Bonjour (DNS-SD) search".equals(item.getCommand())) {
                    item.setTitle(getString(R.string.discovering_local_hosts));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            discovery.stop();
            discovery.findLanHosts(new BonjourListener(this));
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    @Override
    public void onQueryChanged(String query) {
        // Ignored while the fragment is not visible, in which case the query is not stored either.
        if (isVisible()) {
            // A non-empty query switches filtering on for good. An empty query leaves the setting
            // as it was.
            if (!TextUtils.isEmpty(query)) {
                emptyTitle.setText(R.string.empty_text_search);
                model.setFilterEnabled(true);
            }
            this.query = query;
            model.filter(query);
            adapter.notifyDataSetChanged();
            // The empty view appears only when filtering leaves no rows at all, headers included.
            if (model.getVisibleItems().size() > 0) emptyView.setVisibility(View.GONE);
            else emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.list_grid_layout, container, false);
        // The order matters: the adapter must exist before the recycler view is set up, and the
        // swipe layout is set up before both so it is ready first.
        setupAdapter();
        setupSwipeRefresh(v);
        setupRecyclerView(v);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the spinner and stops discovery, so no search keeps running while the fragment is
        // paused.
        swipeRefresh.setRefreshing(false);
        if (discovery != null) {
            discovery.stop();
        }
        // Waits on the UI thread for any running load. Its callback is posted before the thread
        // ends, runs later and checks isVisible before touching the list.
        loader.awaitLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the loading text until the load returns. The callback then hides the empty view
        // even if the fragment is no longer visible.
        emptyTitle.setText(R.string.progressdialog_loading);
        loader.startLoad(new SuggestionLoader.LoadCallback() {
            @Override
            public void onLoaded(List<SuggestionItem> suggestions, List<SuggestionItem> recentItems) {
                if (isVisible()) {
                    updateItems(suggestions, recentItems);
                    adapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    public interface SelectionListener {
        void onItemSelected(@NonNull SuggestionItem item);

        void onItemRemoveRequested(@NonNull SuggestionItem item);
    }
}
