/*
 * Base for grid screens that sends grid clicks either to connection or page navigation or to a
 * multi-select action mode, and hosts a search item that filters the adapter. A long click starts
 * the action mode with this fragment as its callback. Later clicks change the selection, and the
 * title and menu are refreshed through onPrepareActionMode, or the mode is finished when nothing
 * stays selected. Every handler reads the actionModeActive flag, which onCreateActionMode sets and
 * onDestroyActionMode clears. Subclasses supply the grid, the selection storage and the
 * empty-state strings.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid2.ActiveConnectionAdapter;
import com.server.auditor.ssh.client.adapters.grid.CheckableGridAdapter;
import com.server.auditor.ssh.client.interfaces.BooleanListener;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.interfaces.PageEventListener;
import com.server.auditor.ssh.client.interfaces.StringListener;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.models.viewholders.BaseGridItemHolder;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;
import com.server.auditor.ssh.client.util.ActivityThemeHelper;
import com.server.auditor.ssh.client.util.ToolbarUtils;
import com.server.auditor.ssh.client.util.ViewFinder;

import java.util.List;

public abstract class AbstractGridFragment
        extends FloatingActionFragment
        implements ActionMode.Callback,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        BooleanListener,
        PageEventListener,
        Countable {

    /**
     * True between onCreateActionMode and onDestroyActionMode. It decides whether clicks change
     * the selection or navigate, and whether back closes the mode.
     */
    protected boolean actionModeActive;
    /**
     * The mode returned by startSupportActionMode on the first long click. It is only used while
     * actionModeActive is true.
     */
    protected ActionMode actionMode;
    protected BaseAdapter adapter;
    public GridSelectionListener gridListener;
    protected ConnectionListener itemClickHandler;
    protected EmptyViewHolder emptyViewHolder;
    /**
     * Set when a long click starts the action mode, so that same click never finishes the mode
     * even if its toggle leaves nothing checked. It is cleared on the next toggle.
     */
    private boolean selectionPending;
    private Toolbar toolbar;
    /**
     * Kept so onStop can collapse an expanded search before the screen stops.
     */
    private MenuItemImpl searchItem;
    /**
     * Filled by the subclass in configureEmptyStrings and handed to the EmptyViewHolder. Later
     * changes to it show on the next empty-state update.
     */
    protected EmptyViewStrings emptyStrings = new EmptyViewStrings();

    /**
     * Bottom padding is the top padding plus the grid_bottom_item_padding dimension, truncated to
     * int: a top of 8 px and a dimension of 72 px give a bottom of 80 px. Turning off
     * clip-to-padding lets items scroll into that padded area instead of being cut off at its
     * edge.
     */
    protected void applyBottomPadding(ViewGroup gridView) {
        gridView.setClipToPadding(false);
        int bottomPadding = (int) (gridView.getPaddingTop() + getResources().getDimension(R.dimen.grid_bottom_item_padding));
        gridView.setPadding(
                gridView.getPaddingLeft(),
                gridView.getPaddingTop(),
                gridView.getPaddingRight(),
                bottomPadding);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void setSelectionListener(GridSelectionListener mainListener) {
        this.gridListener = mainListener;
    }

    public void setEmptyViewHolder(EmptyViewHolder emptyViewHolder) {
        this.emptyViewHolder = emptyViewHolder;
    }

    protected abstract void configureEmptyStrings(EmptyViewStrings emptyStrings);

    public void setItemClickHandler(ConnectionListener connectionListener) {
        this.itemClickHandler = connectionListener;
    }


    public EmptyViewHolder getEmptyViewHolder() {
        return emptyViewHolder;
    }

    /**
     * Finishing the mode leads to onDestroyActionMode, which clears the flag and the selection.
     */
    public void finishActionMode() {
        if (actionModeActive) {
            actionMode.finish();
        }
    }

    public void setInActionMode(boolean inActionMode) {
        actionModeActive = inActionMode;
    }

    /**
     * Returns true when the back press closed the open action mode or the open FAB menu.
     */
    public boolean handleBackPressed() {
        if (actionModeActive) {
            finishActionMode();
            return true;
        }
        return closeMenu();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public abstract int getActionMenuRes();
    public abstract void showRefresh();
    public abstract void hideRefresh();
    protected abstract void clearSelection();
    protected abstract long[] getSelectedIds();

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only delete and edit are handled. Any other item returns false and leaves the mode and
        // the selection as they are.
        switch (item.getItemId()) {
            case R.id.delete:
                deleteSelected();
                break;
            case R.id.edit:
                editSelected();
                break;
            default:
                return false;
        }

        // Selection is cleared before the mode is finished, so onDestroyActionMode starts from an
        // empty selection.
        clearSelection();
        mode.finish(); // Action picked, so close the CAB
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The toolbar is taken from the activity's layout, so the activity must already have its
        // content view. It is tinted later when search expands or collapses.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The flag is set before the adapter is told to redraw, so item views can render in
        // selection mode.
        actionModeActive = true;
        getAdapter().notifyDataSetChanged();
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(getActionMenuRes(), menu);
        // The floating button and menu are hidden with animation while selecting.
        // onDestroyActionMode shows them again according to the fabShown and menuShown flags.
        ActivityThemeHelper.setTheme(getActivity(), ActivityThemeHelper.ThemeMode.Selection);

        if (getFab() != null) {
            getFab().hide(true);
        }

        if (getFabMenu() != null) {
            getFabMenu().hideMenu(true);
        }

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            inflater.inflate(R.menu.grid_menu, menu);
            // The search action view is built in code rather than taken from the menu resource.
            // Every TextView inside it is then recolored to the primary text color.
            searchItem = (MenuItemImpl) menu.findItem(R.id.search);
            if (searchItem != null) {
                SearchView searchView = new SearchView(getActivity());
                searchItem.setActionView(searchView);
                java.util.Collection<TextView> textViews = ViewFinder.findChildViews(searchView, TextView.class);
                for (TextView tv : textViews) {
                    tv.setTextColor(getResources().getColor(R.color.primary_text));
                }


                searchItem.setSupportOnActionExpandListener(createActionExpandListener());
                searchView.setOnQueryTextListener(createQueryListener());
                // A menu recreated while search was expanded starts collapsed. This runs the
                // collapse listener, which resets the theme and the empty state.
                if (searchItem.isActionViewExpanded()) {
                    searchItem.collapseActionView();
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call runs FloatingActionFragment's FAB setup; the view it returns is
        // discarded.
        super.onCreateView(inflater, container, savedInstanceState);
        // Empty strings are configured before inflation. SwipeGridFragment calls this method first
        // and then builds its EmptyViewHolder, so the strings are already in place.
        configureEmptyStrings(emptyStrings);
        return inflater.inflate(R.layout.grid_view_layout, container, false);
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Clearing the flag first means the adapter redraw below renders items in normal mode.
        actionModeActive = false;
        clearSelection();
        getAdapter().notifyDataSetChanged();
        ActivityThemeHelper.restoreDefaultTheme(getActivity());

        // Only shows again what showMenu or showFab marked. These flags are never cleared here.
        if (menuShown && getFabMenu() != null) {
            getFabMenu().showMenu(true);
        }
        if (fabShown && getFab() != null) {
            getFab().show(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items with negative ids are ignored here and in onItemClick's long-click counterpart.
        if (id >= 0) {
            // With multiple choice mode the grid has already applied this click to its checked
            // items, so this branch only reads the resulting count. Zero selected finishes the
            // mode; otherwise invalidate reruns onPrepareActionMode to update the title.
            if (actionModeActive) {
                if (getAdapter() instanceof CheckableGridAdapter) {
                    ((CheckableGridAdapter) getAdapter()).setAnimationDuration(300L);
                }
                if (getAdapter() instanceof ActiveConnectionAdapter) {
                    ((ActiveConnectionAdapter) getAdapter()).setAnimationDuration(300L);
                }
                // Any plain click inside the mode ends the grace period of a mode that was just
                // started.
                selectionPending = false;
                if (getSelectedIds().length == 0) {
                    actionMode.finish();
                } else {
                    actionMode.invalidate();
                }
            } else {
                // Positions outside the adapter's current range are dropped.
                if (adapter.getCount() > position && position >= 0) {
                    // Connection items go to itemClickHandler. SSH key items, or any item when no
                    // handler is set, are treated as a page selection instead.
                    if (itemClickHandler != null && !(adapter.getItem(position) instanceof SshKeyInfo)) {
                        if (getAdapter() instanceof CheckableGridAdapter) {
                            ((CheckableGridAdapter) getAdapter()).setAnimationDuration(0L);
                        }
                        if (getAdapter() instanceof ActiveConnectionAdapter) {
                            ((ActiveConnectionAdapter) getAdapter()).setAnimationDuration(0L);
                        }
                        // The multi-choice grid also checks items on plain clicks outside action
                        // mode, so that check is cleared here.
                        clearSelection();
                        // The item view's tag must be a ConnectionViewHolder that is also a
                        // BaseGridItemHolder. When no connection was bound, the holder's default
                        // connection is stored into it and used.
                        ConnectionViewHolder holder = (ConnectionViewHolder) view.getTag();
                        if (holder.connection == null) {
                            holder.connection = ((BaseGridItemHolder) holder).defaultConnection;
                        }
                        itemClickHandler.onConnectionMoved(holder.connection, holder.id);
                    } else {
                        if (getAdapter() instanceof CheckableGridAdapter) {
                            ((CheckableGridAdapter) getAdapter()).setAnimationDuration(0L);
                        }
                        if (getAdapter() instanceof ActiveConnectionAdapter) {
                            ((ActiveConnectionAdapter) getAdapter()).setAnimationDuration(0L);
                        }
                        clearSelection();
                        onPageSelected(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled = false;
        if (id >= 0) {
            if (getAdapter() instanceof CheckableGridAdapter) {
                ((CheckableGridAdapter) getAdapter()).setAnimationDuration(300L);
            }
            // startSupportActionMode calls onCreateActionMode before returning, which sets
            // actionModeActive. selectionPending marks this click as the one that opened the mode.
            if (!actionModeActive) {
                selectionPending = true;
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            }
            AbsListView listView = (AbsListView) parent;
            // Long clicks toggle the item explicitly here, unlike plain clicks.
            listView.setItemChecked(position, !listView.isItemChecked(position));
            // Example: a first long click on an already checked item unchecks it and leaves zero
            // checked, but selectionPending keeps the new mode open. A later long click that
            // empties the selection finishes the mode.
            if (listView.getCheckedItemIds().length == 0 && !selectionPending) {
                actionMode.finish();
            } else {
                actionMode.invalidate();
                selectionPending = false;
            }

            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // The title shows the selected count. The individual-item group is visible only when
        // exactly one item is selected, so selecting 2 hides it.
        int selectedCount = getSelectedIds().length;
        actionMode.setTitle(Integer.toString(selectedCount));
        menu.setGroupVisible(R.id.menu_group_individual, selectedCount == 1);
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Collapsing here runs the collapse listener, which restores the default theme and the
        // toolbar tint before the screen stops.
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
    }

    /**
     * A non-empty query switches the empty view to its active variant; empty text gives the normal
     * variant. The query then reaches the adapter only if the adapter implements StringListener.
     */
    private void onQueryChanged(String query) {
        setEmptyState(!TextUtils.isEmpty(query));
        if (getAdapter() instanceof StringListener) {
            ((StringListener) getAdapter()).onQueryChanged(query);
        }
    }

    private MenuItemCompat.OnActionExpandListener createActionExpandListener() {
        return new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Collapsing resets the theme, tints toolbar icons white and returns the empty
                // view to its normal variant. Expanding applies the search theme and the secondary
                // text tint. Returning true lets the item expand or collapse.
                ActivityThemeHelper.restoreDefaultTheme(getActivity());
                ToolbarUtils.tintToolbarIcons(toolbar, getResources().getColor(R.color.white));
                setEmptyState(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                ActivityThemeHelper.setTheme(getActivity(), ActivityThemeHelper.ThemeMode.Search);
                ToolbarUtils.tintToolbarIcons(toolbar, getResources().getColor(R.color.secondary_text));
                return true;
            }
        };
    }

    /**
     * Typing and submitting both feed the same filtering path, and returning true marks the event
     * as handled.
     */
    protected SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                onQueryChanged(s);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                onQueryChanged(s);
                return true;
            }
        };
    }

    /**
     * Callbacks a host registers through setSelectionListener. They are stored in gridListener,
     * and none are invoked in this class.
     */
    public interface GridSelectionListener {
        void onSelectionStart();
        void onAddRule();
        void onAddSnippet();
        void onFragmentReset();
    }
}
