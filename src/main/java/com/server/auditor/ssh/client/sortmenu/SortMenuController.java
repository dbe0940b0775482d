/*
 * Keeps a list's sort order in the app's default shared preferences under a key chosen by the
 * caller, and mirrors it in an options menu. inflateSortMenu has to run first so that
 * checkSortItem can find the items to tick. Selecting a menu item stores the new order and then
 * notifies the listener.
 */
package com.server.auditor.ssh.client.sortmenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.server.auditor.ssh.client.R;

public class SortMenuController {
    private SortChangeListener listener;
    private SharedPreferences preferences;
    private String preferenceKey;
    public static final SortType defaultSortType = SortType.ByName;

    public SortMenuController(Context context, String preferenceKey, SortChangeListener listener) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        this.preferenceKey = preferenceKey;
        this.listener = listener;
    }

    public interface SortChangeListener {
        void onSortChanged();
    }

    public void checkSortItem(Menu menu) {
        // A missing value falls back to ByName. A stored string that is not a SortType name makes
        // valueOf throw.
        SortType sortType = SortType.valueOf(preferences.getString(preferenceKey, defaultSortType.name()));
        int itemId = 0;

        switch (sortType) {
            case ByName:
                itemId = R.id.sort_type_by_name;
                break;
            case ByDate:
                itemId = R.id.sort_type_by_date;
                break;

        }

        // Ticks the menu item that matches the stored order.
        menu.findItem(itemId).setChecked(true);
    }

    public void inflateSortMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.sort_menu, menu);
        checkSortItem(menu);
    }

    public void setSortType(SortType type) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the listener already reads the new value.
        preferences.edit().putString(preferenceKey, type.name()).apply();
        listener.onSortChanged();
    }

    public boolean handleMenuItemSelected(MenuItem item) {
        boolean isMenuItemHandled = true;
        switch (item.getItemId()) {
            case R.id.sort_type_by_name:
                item.setChecked(true);
                setSortType(SortType.ByName);
                break;
            case R.id.sort_type_by_date:
                item.setChecked(true);
                setSortType(SortType.ByDate);
                break;
            default:
                // Ids outside the sort menu are reported as unhandled and leave the preference
                // unchanged.
                isMenuItemHandled=false;
        }


        return isMenuItemHandled;
    }
}
