/*
 * Adds a sort menu to the swipe grid through SortMenuController, keyed by the subclass's screen
 * name. A sort change only tells the adapter to redraw. Options items are offered to the
 * controller first and fall back to the base handling.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.server.auditor.ssh.client.sortmenu.SortMenuController;

public abstract class ScreenGridFragment extends SwipeGridFragment {

    private SortMenuController menuDelegate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // getScreenName is called here in onCreate, so subclasses must be able to return it before
        // any view exists. The adapter must be set by the time a sort change arrives.
        menuDelegate = new SortMenuController(getActivity(), getScreenName(), new SortMenuController.SortChangeListener() {
            @Override
            public void onSortChanged() {
                getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The base menu with search is inflated first, and the sort items are then added to the
        // same menu.
        super.onCreateOptionsMenu(menu, inflater);

        menuDelegate.inflateSortMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuDelegate.handleMenuItemSelected(menuItem)) {
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    abstract protected String getScreenName();
}
