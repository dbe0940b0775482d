/*
 * Grid screen listing every stored snippet. `onStart` reloads the list from the DB adapter and
 * then registers for bus events, and `onStop` unregisters. The floating button and the hotkey
 * event both call `gridListener.onAddSnippet`. A contextual action mode offers edit and delete.
 * Selected ids are used as adapter positions, turned into snippet ids, and passed to the inherited
 * `itemClickHandler`.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.snippets.SnippetsAdapter;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.fragments.containers.EmptyViewStrings;
import com.server.auditor.ssh.client.fragments.containers.ScreenGridFragment;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.navigation.NavigationEvents;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.util.EventBusHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SnippetsListFragment
        extends ScreenGridFragment {

    // Loads all stored snippets into the adapter.
    private void attachScrollPause() {
        // Replaces the adapter's whole list and then notifies it; the cast requires the grid's
        // adapter to be a `SnippetsAdapter`.
        final List<SnippetItem> allSnippetItems = AppComponent.getInstance().getSnippetDBAdapter().getAllSnippetItems();
        ((SnippetsAdapter) getAdapter()).setSnippets(allSnippetItems);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public int getTitleResId() {
        return R.string.snippets_title;
    }

    @Override
    public void onPageSelected(int position) {
        // Looks up the snippet at the adapter position and hands its id to
        // `itemClickHandler.onItemRemoved`.
        this.itemClickHandler.onItemRemoved(((SnippetItem) getAdapter().getItem(position)).getId());
    }

    @Override
    protected void configureEmptyStrings(EmptyViewStrings emptyViewStrings) {
        emptyViewStrings.setTitleResPair(R.string.no_saved_snippets, R.string.empty_text_search);
        emptyViewStrings.setHintResPair(R.string.no_saved_snippets_hint, R.string.no_saved_snippets_hint);
        emptyViewStrings.setImageResPair(R.drawable.empty_snippets, R.drawable.empty_snippets);
    }

    @Override
    protected String getScreenName() {
        return "snippets_sort_type";
    }

    @Override
    protected void initFabViews() {
        super.initFabViews();
        // The button is shown before its listener is set; the null check covers a layout without a
        // button.
        showFab();
        if (getFab() != null) {
            getFab().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gridListener.onAddSnippet();
                }
            });
        }
    }

    @Override
    public int getActionMenuRes() {
        return R.menu.snippets_contextual_menu;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Edit and delete count as handled, so selection is cleared and the mode finished. Any
        // other item returns false and leaves the action mode open.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.edit: {
                editSelected();
                break;
            }
            case R.id.delete: {
                deleteSelected();
                break;
            }
            default: {
                result = false;
                break;
            }
        }

        if (result) {
            clearSelection();
            mode.finish();
        }

        return result;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onNewItemEvent(NavigationEvents.HotkeyEvent event) {
        gridListener.onAddSnippet();
        EventBusHolder.getEventBus().post(
                new SshNavigationDrawerActivity.TitleHolder(getString(R.string.hotkey_new_snippet_toast)));
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);
        MenuItem item = menu.findItem(R.id.edit);
        // Edit is offered only when exactly one item is selected; the method always returns true.
        item.setVisible(getSelectedIds().length == 1);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is reloaded before registering, so events are handled against fresh data.
        attachScrollPause();
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    public void editSelected() {
        // Selected ids are treated as adapter positions. With selection {3}, the item at position
        // 3 is fetched and its snippet id is passed on; any other count of selected items does
        // nothing.
        long[] ids = getSelectedIds();
        if (ids != null && ids.length == 1) {
            SnippetItem item = (SnippetItem) getAdapter().getItem((int) ids[0]);
            this.itemClickHandler.onItemRemoved(item.getId());
        }
    }

    @Override
    public void deleteSelected() {
        List<Long> idList = new ArrayList<>();
        long[] ids = getSelectedIds();
        // The ids are read before the selection is cleared, so clearing does not lose them.
        clearSelection();
        if (ids != null) {
            SnippetItem item;
            for (long id : ids) {
                item = (SnippetItem) getAdapter().getItem((int) id);
                idList.add(item.getId());
            }

            // Copies the list into a primitive array because `onItemsRemoved` takes `long[]`. For
            // example, positions {0, 2} become the snippet ids of those two items, in the same
            // order.
            long[] longIds = new long[idList.size()];
            for (int i = 0; i < longIds.length; i++) {
                longIds[i] = idList.get(i);
            }
            this.itemClickHandler.onItemsRemoved(longIds);
        }
    }
}
