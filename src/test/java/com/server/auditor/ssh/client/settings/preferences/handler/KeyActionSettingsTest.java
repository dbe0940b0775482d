/*
 * Opens the settings section through the navigation drawer and picks the volume-up and shake
 * actions from their list dialogs. It then checks that TerminalPreferences, built over the same
 * default shared preferences, returns the chosen key codes. The volume-down action, left
 * untouched, stays disabled, and the volume-up summary shows the chosen entry.
 */
package com.server.auditor.ssh.client.settings.preferences.handler;

import static org.junit.Assert.assertEquals;
import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.PreferencesFragment;
import com.server.auditor.ssh.client.ssh.terminal.TerminalPreferences;
import com.valmenex.terminal.KeyEvent2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The volume key and shake actions chosen on the settings screen are the ones the terminal reads.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyActionSettingsTest {

    /** Taps the list preference of the key and the entry of the value in its dialog. */
    private static void choose(ListView list, String key, String value) {
        // Only ListPreference rows are matched, and the method throws once no row has the key.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ListPreference
                    && key.equals(((ListPreference) adapter.getItem(i)).getKey())) {
                ListPreference preference = (ListPreference) adapter.getItem(i);
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                // The row index is the value's position in the preference's entry values.
                dialog.getListView().performItemClick(null, preference.findIndexOfValue(value), 0);
                // The list preference closes its dialog through a runnable posted to the dialog's
                // window, which is not attached here; it is closed as that runnable does.
                dialog.dismiss();
                Launcher.idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void chosenActionsReachTheTerminal() {
        // The drawer is opened and the settings menu item is triggered as a user would do it,
        // rather than through Launcher.openSection.
        SshNavigationDrawerActivity activity = Launcher.start();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.settings_nav_item, 0);
        // The fragment shown after the menu action is the settings screen, and its ListView holds
        // the preferences.
        PreferencesFragment settings = (PreferencesFragment) Launcher.shown(activity);
        ListView list = settings.getView().findViewById(android.R.id.list);

        choose(list, "volumeUp", "Tab");
        choose(list, "shake_action", "CtrlC");

        TerminalPreferences terminal = new TerminalPreferences(PreferenceManager.getDefaultSharedPreferences(activity));
        assertEquals(KeyEvent2.KeyCode.Tab, terminal.getVolumeUpAction().getCode());
        // Volume down was not chosen, so its action keeps the Disabled type.
        assertEquals(KeyEvent2.KeyType.Disabled, terminal.getVolumeDownAction().getType());
        assertEquals(KeyEvent2.KeyCode.CtrlC, terminal.getShakeAction().getCode());
        assertEquals("Tab", String.valueOf(settings.findPreference("volumeUp").getSummary()));
    }
}
