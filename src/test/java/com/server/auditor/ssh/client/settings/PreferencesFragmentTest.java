/*
 * Drives the settings screen through its ListView the way a user would and checks that the stored
 * values reach the code that reads them. The first test sets the emulation, scrollback, timeout
 * and compression, opens a local /bin/sh terminal to check its scrollback and $TERM, and then
 * turns off the session notification. The second test taps the rate entry, checks the store intent
 * and checks that the rate prompt is not shown on the next start. The tap, choose and enter
 * helpers all use mList, which each test must set after opening the settings section.
 */
package com.server.auditor.ssh.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.ssh.settings.ConnectionSettings;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.util.LocalUriHolder;
import com.valmenex.terminal.session2.TerminalSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Terminal, connection and notification settings changed on the settings screen reach the next
 * terminal, the connection settings and the session notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesFragmentTest {

    /**
     * The ListView of the settings fragment currently shown. It must be set before tap, choose or
     * enter is called.
     */
    private ListView mList;

    @After
    public void tearDown() {
        SessionManager.getInstance().onUserLoggedIn();
    }

    /**
     * Polls for up to 30 seconds, idling the main looper between 25 ms sleeps, and fails with the
     * given message if the condition never holds.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Finds the adapter row whose Preference has this key, clicks it as the list would and lets
     * queued work run. It returns that preference, or throws if no row has the key.
     */
    private Preference tap(String key) {
        ListAdapter adapter = mList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                mList.performItemClick(adapter.getView(i, null, mList), i, adapter.getItemId(i));
                Launcher.idle();
                return (Preference) adapter.getItem(i);
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private void choose(String key, String value) {
        // Tapping a list preference opens its choice dialog, which is then the latest dialog.
        ListPreference preference = (ListPreference) tap(key);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The value is looked up in the preference's entry values, and the row at that index is
        // clicked.
        dialog.getListView().performItemClick(null, preference.findIndexOfValue(value), 0);
        // The list closes its dialog through a runnable posted to its unattached window.
        dialog.dismiss();
        Launcher.idle();
    }

    /**
     * Opens a text preference's dialog, types the value into its edit field and confirms it with
     * the positive button.
     */
    private void enter(String key, String value) {
        tap(key);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPreference)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
    }

    @Test
    public void changedSettingsReachTheNextTerminalTheConnectionAndTheNotification() throws Exception {
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.openSection(activity, R.id.settings_nav_item);
        PreferencesFragment settings = (PreferencesFragment) Launcher.shown(activity);
        mList = settings.getView().findViewById(android.R.id.list);

        // Each value is stored as a string: vt100 emulation, a scrollback of 300, a timeout of 15
        // and compression level 9.
        choose("emulationkey", "vt100");
        enter("sizeBackBuffer", "300");
        enter("ssh_connection_timeout", "15");
        choose("compression_level_new", "9");

        // A new ConnectionSettings built on the default preferences shows that the values were
        // saved there.
        ConnectionSettings connection = new ConnectionSettings(PreferenceManager.getDefaultSharedPreferences(activity));
        assertEquals(15, connection.getConnectionTimeout());
        assertEquals(9, connection.getCompressionLevel());
        // The summary of compression level 9 reads "Best".
        assertEquals("Best", String.valueOf(settings.findPreference("compression_level_new").getSummary()));

        TerminalLauncher.connect(activity, new Host(LocalUriHolder.getLocalUri().getHost(), "Local Terminal",
                new LocalProperties("/bin/sh")));
        // -1 means no terminal has opened yet. The poll stores the id from the TerminalActivity
        // intent's parameter_history extra.
        int[] opened = {-1};
        await("terminal opened", () -> {
            Intent intent = opened[0] >= 0 ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && TerminalActivity.class.getName().equals(intent.getComponent().getClassName())) {
                opened[0] = intent.getIntExtra("parameter_history", -1);
            } else if (intent != null && "action_success".equals(intent.getAction())) {
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            return opened[0] >= 0;
        });
        TerminalSession session = SessionManager.getInstance().getTerminalSession(opened[0]);
        // The scrollback of 300 set above applies to the buffer of this new terminal.
        assertEquals(300, session.getEmulator().getBuffer().getScrollbackLimit());
        // The shell prints its TERM variable, which should be the emulation chosen above.
        session.write("echo term-$TERM\n");
        await("shell output", () -> Launcher.screen(session).contains("term-vt100"));

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is awaited before it is switched off, so the test sees it being removed
        // rather than never having been shown.
        await("session notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // The checkbox starts checked, so tapping it turns it off. That clears every notification
        // and disables the expanded-notifications option.
        CheckBoxPreference notification = (CheckBoxPreference) tap("notification");
        assertFalse(notification.isChecked());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(settings.findPreference("expanded_notifications").isEnabled());
    }

    /** Rating the app from the settings opens its store page and ends the rate prompt at start. */
    @Test
    public void ratedVersionIsNotAskedForAgain() {
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.openSection(activity, R.id.settings_nav_item);
        mList = ((PreferencesFragment) Launcher.shown(activity)).getView().findViewById(android.R.id.list);

        tap("rate_it");

        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // Raises the launch count to 20 so that the next start is one at which the rate prompt
        // could appear; after rating, it must not.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("rate_dialog_launch_count", 20).apply();
        Launcher.start();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Passes when no alert dialog was shown, or when the latest one is not titled with the
        // rate-us string.
        assertTrue(latest == null || !activity.getString(R.string.settings_label_rate_us)
                .equals(String.valueOf(shadowOf(latest).getTitle())));
    }
}
