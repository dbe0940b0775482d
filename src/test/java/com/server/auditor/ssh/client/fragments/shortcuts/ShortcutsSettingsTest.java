/*
 * Walks from the navigation drawer to settings and into the shortcut groups screen, calling the
 * preference's click listener directly rather than tapping it. One test builds a group in the edit
 * dialog and reads it back from the shortcuts table. The others seed groups through the database
 * adapter, then edit one by tapping its row, drag a row by its handle with synthesized touch
 * events, and delete one with a row's delete button. Row order is checked through the content
 * provider, sorted by the stored order column.
 */
package com.server.auditor.ssh.client.fragments.shortcuts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.DbContentProvider;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.PreferencesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings screen opens the keyboard shortcut groups, where a new group of four keys is made
 * and stored, a stored one is edited, moved and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsSettingsTest {

    /**
     * Opens the drawer and runs the settings item through the menu's performIdentifierAction,
     * leaving the settings fragment shown.
     */
    static SshNavigationDrawerActivity openSettings() {
        SshNavigationDrawerActivity activity = Launcher.start();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.settings_nav_item, 0);
        return activity;
    }

    @Test
    public void aGroupMadeFromTheSettingsIsStored() {
        SshNavigationDrawerActivity activity = openSettings();
        Fragment shown = Launcher.shown(activity);
        assertTrue(String.valueOf(shown), shown instanceof PreferencesFragment);
        Preference shortcuts = ((PreferencesFragment) shown).findPreference(activity.getString(R.string.shortcuts_title));
        shortcuts.getOnPreferenceClickListener().onPreferenceClick(shortcuts);
        shown = Launcher.shown(activity);
        assertTrue(String.valueOf(shown), shown instanceof ShortcutsFragment);

        activity.findViewById(R.id.floating_action_button).performClick();
        shown = Launcher.shown(activity);
        assertTrue(String.valueOf(shown), shown instanceof EditShortcutGroupDialog);
        GridView keys = shown.getView().findViewById(R.id.grid_view_keys);
        // The first four grid keys are remembered and clicked in order, so the stored group must
        // hold them in that same order.
        String[] chosen = new String[4];
        for (int i = 0; i < 4; i++) {
            chosen[i] = (String) keys.getAdapter().getItem(i);
            // The click goes to a view newly built by the adapter for that position, not to one
            // already on screen.
            keys.getAdapter().getView(i, null, keys).performClick();
        }
        shown.getView().findViewById(R.id.save).performClick();

        List<ShortcutsTrainDBModel> stored = AppComponent.getInstance().getShortcutsTrainDBAdapter().getItemList(null);
        assertEquals(1, stored.size());
        assertArrayEquals(chosen, stored.get(0).getShortcuts());
        shown = Launcher.shown(activity);
        assertTrue(String.valueOf(shown), shown instanceof ShortcutsFragment);
    }

    /**
     * Expects settings to be the shown fragment, as openSettings leaves it, and returns the groups
     * screen opened from its preference.
     */
    private static ShortcutsFragment openShortcuts(SshNavigationDrawerActivity activity) {
        PreferencesFragment settings = (PreferencesFragment) Launcher.shown(activity);
        Preference shortcuts = settings.findPreference(activity.getString(R.string.shortcuts_title));
        shortcuts.getOnPreferenceClickListener().onPreferenceClick(shortcuts);
        return (ShortcutsFragment) Launcher.shown(activity);
    }

    /**
     * Collects every view in the tree whose id matches, in pre-order and including the root.
     */
    private static void findById(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findById(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Passes shortcut_order as the sort order and returns each group's first key. For example,
     * with the groups seeded below at orders 0 and 100, the list is Esc then Up before any drag.
     */
    private static List<String> firstKeysInOrder() {
        List<String> keys = new ArrayList<>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(DbContentProvider.CONTENT_URI, "shortcut_trains"),
                null, null, null, "shortcut_order");
        while (cursor.moveToNext()) {
            keys.add(cursor.getString(cursor.getColumnIndex("shortcut_1")));
        }
        cursor.close();
        return keys;
    }

    /**
     * Sends one event at x 10 and the given y, with down time and event time both set to now and
     * no meta state, then recycles it back to the pool.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aTappedGroupIsEditedInPlace() {
        ShortcutsTrainDBAdapter db = AppComponent.getInstance().getShortcutsTrainDBAdapter();
        db.add(new ShortcutsTrainDBModel(new String[]{"Esc", "Tab", "Ctrl", "Alt"}, 0));
        SshNavigationDrawerActivity activity = openSettings();
        ShortcutsFragment shortcuts = openShortcuts(activity);
        List<View> anchors = new ArrayList<>();
        findById(shortcuts.getView(), R.id.drag_anchor_view, anchors);
        ((View) anchors.get(0).getParent()).performClick();
        Launcher.idle();

        Fragment shown = Launcher.shown(activity);
        assertTrue(String.valueOf(shown), shown instanceof EditShortcutGroupDialog);
        // The saved group is expected to start Esc, Tab, Ctrl, so this single backspace removes
        // the last key.
        shown.getView().findViewById(R.id.key_backspace).performClick();
        GridView keys = shown.getView().findViewById(R.id.grid_view_keys);
        // Picks the first grid key that is not one of the three kept. If the grid starts Esc, Tab,
        // Ctrl, the index becomes 3. Alt is not excluded, so it may be picked again.
        int free = 0;
        while (Arrays.asList("Esc", "Tab", "Ctrl").contains(keys.getAdapter().getItem(free))) {
            free++;
        }
        keys.getAdapter().getView(free, null, keys).performClick();
        shown.getView().findViewById(R.id.save).performClick();

        List<ShortcutsTrainDBModel> stored = db.getItemList(null);
        assertEquals(1, stored.size());
        assertArrayEquals(new String[]{"Esc", "Tab", "Ctrl", (String) keys.getAdapter().getItem(free)},
                stored.get(0).getShortcuts());
    }

    @Test
    public void aDraggedGroupKeepsItsPlaceAndADeletedOneIsGone() {
        ShortcutsTrainDBAdapter db = AppComponent.getInstance().getShortcutsTrainDBAdapter();
        db.add(new ShortcutsTrainDBModel(new String[]{"Esc", "Tab", "Ctrl", "Alt"}, 0));
        db.add(new ShortcutsTrainDBModel(new String[]{"Up", "Down", "Left", "Right"}, 100));
        ShortcutsFragment shortcuts = openShortcuts(openSettings());
        View list = shortcuts.getView();
        List<View> anchors = new ArrayList<>();
        findById(list, R.id.drag_anchor_view, anchors);
        assertEquals(2, anchors.size());

        // The second group's handle is held and the finger goes one row up.
        View row = (View) anchors.get(1).getParent();
        // A row of zero height would make the move below go nowhere, so layout must already have
        // run.
        assertTrue(row.getHeight() > 0);
        // Down on the handle at its own y of 5 starts the drag. The list then gets a down at y
        // 300, a move one row height up and an up, for example at y 180 for a 120-pixel row.
        touch(anchors.get(1), MotionEvent.ACTION_DOWN, 5);
        touch(list, MotionEvent.ACTION_DOWN, 300);
        touch(list, MotionEvent.ACTION_MOVE, 300 - row.getHeight());
        touch(list, MotionEvent.ACTION_UP, 300 - row.getHeight());
        Launcher.idle();
        List<String> expected = new ArrayList<>();
        expected.add("Up");
        expected.add("Esc");
        assertEquals(expected, firstKeysInOrder());

        List<View> deletes = new ArrayList<>();
        findById(list, R.id.delete_group, deletes);
        // The first delete button found belongs to the row now listed first, the Up group, so only
        // the Esc group should remain.
        deletes.get(0).performClick();
        expected.remove(0);
        assertEquals(expected, firstKeysInOrder());
    }
}
