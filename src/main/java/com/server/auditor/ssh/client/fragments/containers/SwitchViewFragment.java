/*
 * Shows one shared adapter either as a list or as a sticky-header grid, stacked as children of a
 * ViewFlipper, and lets the user switch between them from an options-menu item. onCreateView wires
 * both views to the same adapter and click handlers, then restores the last mode from the default
 * shared preferences. onDestroyView writes the mode back under the same key, stored as the enum
 * ordinal. A tap on the menu item runs toggleViewMode and then applyViewMode; for a
 * ViewModeGridAdapter this reaches setGridListener, which flips the ViewFlipper only when the
 * shown child differs. Selection queries and clearing act on the displayed child, and empty-state
 * updates go to both views.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid2.ActiveConnectionAdapter;
import com.server.auditor.ssh.client.adapters.grid.ViewModeGridAdapter;
import com.server.auditor.ssh.client.interfaces.ViewModeProvider;
import com.server.auditor.ssh.client.interfaces.ViewModeProvider.ViewMode;
import com.tonicartos.widget.amazinggridview.StickyGridHeadersGridView;

public abstract class SwitchViewFragment extends AbstractGridFragment {

    private StickyGridHeadersGridView gridView;
    private ListView listView;
    protected ViewFlipper viewFlipper;
    private SharedPreferences preferences;
    private EmptyViewHolder gridEmptyHelper;
    private EmptyViewHolder listEmptyHelper;

    private boolean editMode = false;
    // current view mode, restored from preferences when the view is created
    private ViewMode viewMode = ViewMode.LIST_MODE;

    /**
     * The child index is the ViewMode ordinal, so the flipper's children must be laid out in the
     * enum's declaration order. Only a ViewModeProvider adapter picks the starting child here;
     * otherwise the layout's default child stays until applyViewMode runs.
     */
    private void initViewFlipper(View rootView) {
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.view_mode_flipper);

        if(getAdapter() instanceof ViewModeProvider) {
            viewFlipper.setDisplayedChild(((ViewModeProvider) getAdapter()).getViewMode().ordinal());
        }

        // The same fade-in is also set as the in-animation, so each flip fades the new child in.
        Animation animation =  AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in);
        viewFlipper.setAnimation(animation);
        viewFlipper.setInAnimation(animation);
    }

    private void initListView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.listView);

        // Set the list choice mode to allow multiple selection.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The fragment itself handles clicks and long clicks from both views, so its handlers see
        // the same events whichever mode is shown.
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        // A cache colour hint of 0 is transparent, so the list does not paint a solid background
        // while scrolling.
        listView.setCacheColorHint(0);

        // A null adapter is skipped, which leaves the list without one.
        if (null != getAdapter()) {
            listView.setAdapter(getAdapter());
        }

        // Each view gets its own empty-view holder, so setEmptyState can update both regardless of
        // which one is showing.
        listEmptyHelper = new EmptyViewHolder(rootView.findViewById(R.id.list_view_layout), emptyStrings);
        listView.setEmptyView(listEmptyHelper.getEmptyView());
    }

    /**
     * Only a ViewModeGridAdapter is told the mode and has the flipper switched. With any other
     * adapter the call does nothing, so the menu icon can change while the views stay as they are.
     */
    private void applyViewMode(ViewMode viewMode) {
        if(getAdapter() instanceof ViewModeGridAdapter) {
            ((ViewModeGridAdapter) getAdapter()).setViewMode(viewMode);
            setGridListener(viewMode);
        }
    }

    private void initGridView(View rootView) {
        gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.gridView);

        // Set the list choice mode to allow multiple selection.
        gridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        gridView.setOnItemLongClickListener(this);
        // Headers scroll away with their section instead of pinning to the top.
        gridView.setAreHeadersSticky(false);
        gridView.setOnItemClickListener(this);

        if (null != getAdapter()) {
            gridView.setAdapter(getAdapter());
        }

        gridEmptyHelper = new EmptyViewHolder(rootView.findViewById(R.id.grid_view_layout), emptyStrings);
        gridView.setEmptyView(gridEmptyHelper.getEmptyView());
    }

    /**
     * Must run after initGridView and initListView, because it sets the listener on both views. It
     * acts only for an ActiveConnectionAdapter: item animations last 300 ms while the view is idle
     * and drop to 0 ms during any scroll or fling.
     */
    private void createScrollListener() {
        if(getAdapter() instanceof ActiveConnectionAdapter) {
            final ActiveConnectionAdapter adapter = (ActiveConnectionAdapter) getAdapter();
            AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if(scrollState == SCROLL_STATE_IDLE) {
                        adapter.setAnimationDuration(300L);
                    } else {
                        adapter.setAnimationDuration(0L);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            };

            gridView.setOnScrollListener(listener);
            listView.setOnScrollListener(listener);
        }
    }

    /**
     * Runs before a flip, so the views discard their current item views and rebuild them from the
     * adapter in the new mode.
     */
    private void invalidateAdapter() {
        if(null != getAdapter()) {
            getAdapter().notifyDataSetInvalidated();
        }
    }

    public void setGridListener(ViewMode viewMode) {
        // This is a no-op before onCreateView, while viewFlipper is null. It is also a no-op when
        // the wanted child is already shown, which avoids a needless invalidation.
        if(null != viewFlipper && viewFlipper.getDisplayedChild() != viewMode.ordinal()) {
            invalidateAdapter();
            viewFlipper.setDisplayedChild(viewMode.ordinal());
        }
    }

    @Override
    public void setEmptyState(boolean editMode) {
        this.editMode = editMode;

        // Before onCreateView both holders are null, and the flag is only stored. onCreateView
        // replays it through setEmptyState(editMode).
        if(null != gridEmptyHelper && null != listEmptyHelper) {
            gridEmptyHelper.updateEmptyState(editMode);
            listEmptyHelper.updateEmptyState(editMode);
        }
    }

    /**
     * Both refresh hooks are no-ops in this class.
     */
    @Override
    public void showRefresh() {
    }

    @Override
    public void hideRefresh() {
    }

    @Override
    protected void clearSelection() {
        AbsListView view = null;

        // Child 0 is taken as the list and any other child as the grid. With a null flipper, or a
        // current child that is not a ViewGroup, nothing is cleared.
        if (null != viewFlipper && viewFlipper.getCurrentView() instanceof ViewGroup) {
            view = (viewFlipper.getDisplayedChild() == 0) ? listView : gridView;
        }

        if (null != view) {
            view.clearChoices();
            // clearChoices alone does not redraw. Unchecking every position and then notifying the
            // adapter makes the rows repaint unchecked, at one call per adapter item.
            for (int i = 0; i < getAdapter().getCount(); i++) {
                view.setItemChecked(i, false);
            }

            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected long[] getSelectedIds() {
        // Returns null, not an empty array, before the views exist, so callers need a null check.
        if (null != viewFlipper && viewFlipper.getCurrentView() instanceof ViewGroup) {
            return (viewFlipper.getDisplayedChild() == 0) ? listView.getCheckedItemIds() : gridView.getCheckedItemIds();
        }

        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.swich_view_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.change_view);

        // The icon shows the mode a tap would switch to: the module icon while in list mode, and
        // the bulleted-list icon otherwise.
        if (null != menuItem && null != viewMode) {
            if (viewMode.equals(ViewMode.LIST_MODE)) {
                menuItem.setIcon(R.drawable.ic_view_module);
            } else {
                menuItem.setIcon(R.drawable.ic_format_list_bulleted);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        assert rootView != null;

        // Must be set here, because onDestroyView writes through this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final ViewGroup parentCont = (FrameLayout) rootView.findViewById(R.id.content_frame);
        // inflate with a non-null parent attaches the layout to content_frame and returns that
        // parent, so the id lookups below search inside it.
        View view = inflater.inflate(R.layout.switch_list_grid_layout, parentCont);
        initGridView(view);
        initListView(view);
        createScrollListener();
        initViewFlipper(view);
        setEmptyState(editMode);

        // restore the last used view mode
        int viewModeOrdinal = preferences.getInt("LastViewMode", getResources().getInteger(R.integer.default_view_mode));
        viewMode = ViewMode.values()[viewModeOrdinal];
        applyViewMode(viewMode);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //saving current viewMode
        preferences.edit().putInt("LastViewMode", viewMode.ordinal()).apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;

        switch (item.getItemId()) {
            case R.id.change_view:
                // toggleViewMode updates the field itself, so applyViewMode below receives the new
                // mode. For example, LIST_MODE becomes GRID_MODE and the icon switches to the
                // bulleted list.
                ViewMode view = toggleViewMode();

                switch (view) {
                    case GRID_MODE:
                        item.setIcon(R.drawable.ic_format_list_bulleted);
                        break;

                    case LIST_MODE:
                        item.setIcon(R.drawable.ic_view_module);
                        break;
                }

                applyViewMode(viewMode);
                break;

            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    /**
     * Flips between the two modes; any other constant falls back to LIST_MODE. This only changes
     * the field, so callers then need applyViewMode to update the views.
     */
    public ViewMode toggleViewMode() {
        switch (viewMode) {
            case GRID_MODE:
                viewMode = ViewMode.LIST_MODE;
                break;

            case LIST_MODE:
                viewMode = ViewMode.GRID_MODE;
                break;

            default:
                viewMode = ViewMode.LIST_MODE;
                break;
        }

        return viewMode;
    }
}
