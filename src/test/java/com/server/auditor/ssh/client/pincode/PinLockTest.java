/*
 * Simulates the app leaving and coming back by hand: startMain binds a fresh session storage
 * service and builds the main activity, and leave destroys it and feeds any PinCodeService start
 * to a single service instance. nextPinScreen reports whether a PIN screen was requested, and PIN
 * screens are then built from the captured intents and driven through enter and prompt. The tests
 * set a code from the settings list, lock only after the timer, unlock with the right code or an
 * enrolled fingerprint, and require the code to turn the PIN off.
 */
package com.server.auditor.ssh.client.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.settings.PreferencesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * A PIN code set on the settings screen locks the app once it has been away longer than the lock
 * timer, and only the right code unlocks it.
 */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    /**
     * The PIN screen's input and prompt are found by position, the prompt at child 0 and the field
     * at child 1 of the content root's first child, so a layout change there breaks these helpers.
     * Each call is one entry followed by OK.
     */
    private static void enter(Activity pinScreen, String code) {
        ViewGroup root = pinScreen.findViewById(android.R.id.content);
        ((EditText) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).setText(code);
        pinScreen.findViewById(R.id.ok).performClick();
    }

    private static String prompt(Activity pinScreen) {
        ViewGroup root = pinScreen.findViewById(android.R.id.content);
        return ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private static Activity pinScreen(Intent intent) {
        return Robolectric.buildActivity(PinScreenActivity.class, intent).setup().get();
    }

    /**
     * Kept across leave calls within a test so every lock-service start goes to the same instance,
     * as Android keeps one running service; JUnit makes a new test object per test, so it starts
     * null in each.
     */
    private ServiceController<PinCodeService> mService;

    /** The main screen goes away, and Android runs the lock service that it starts (one instance). */
    private void leave(ActivityController<SshNavigationDrawerActivity> controller) {
        Application app = RuntimeEnvironment.getApplication();
        // Pausing, stopping and destroying the main activity is what queues the lock-service start
        // drained below.
        controller.pause().stop().destroy();
        Intent intent;
        // Every queued service start is consumed; starts of other services are dropped, and only
        // the first lock-service start creates the instance.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(PinCodeService.class.getName())) {
                if (mService == null) {
                    mService = Robolectric.buildService(PinCodeService.class, intent).create();
                }
                mService.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** The launcher activity as Launcher.start() makes it, with its controller. */
    private static ActivityController<SshNavigationDrawerActivity> startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // A new session storage service is made on each call and bound under its component name,
        // so the activity's bind receives this binder.
        SessionStorageService service = Robolectric.setupService(SessionStorageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SessionStorageService.class), service.onBind(null));
        ActivityController<SshNavigationDrawerActivity> controller =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        Launcher.idle();
        return controller;
    }

    /**
     * Drains the activity starts recorded for this activity until a PIN screen start appears,
     * discarding the others; null means none was queued, and an intent found here is not seen by a
     * later call.
     */
    private static Intent nextPinScreen(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(PinScreenActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aPinSetInTheSettingsLocksTheAppAfterTheTimer() {
        ActivityController<SshNavigationDrawerActivity> main = startMain();
        SshNavigationDrawerActivity activity = main.get();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.settings_nav_item, 0);
        PreferencesFragment settings = (PreferencesFragment) Launcher.shown(activity);
        ListView list = settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        String pinKey = activity.getString(R.string.settings_key_pin_code);
        // The PIN checkbox is clicked through its list row as a tap would, with the row view built
        // by the adapter.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CheckBoxPreference
                    && pinKey.equals(((CheckBoxPreference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        // Turning the checkbox on asks for a PIN screen that sets the code; the screen is built by
        // hand from the recorded intent.
        Intent setCode = nextPinScreen(activity);
        assertNotNull(setCode);
        Activity setScreen = pinScreen(setCode);
        // A code is set by two entries; 1234 then 4321 do not match, so the screen stays open with
        // the mismatch prompt, and the next two matching entries finish it with RESULT_OK.
        enter(setScreen, "1234");
        enter(setScreen, "4321");
        assertFalse(setScreen.isFinishing());
        assertEquals(setScreen.getString(R.string.pin_codes_do_not_match), prompt(setScreen));
        enter(setScreen, "1234");
        enter(setScreen, "1234");
        assertTrue(setScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setScreen).getResultCode());
        assertTrue(((CheckBoxPreference) settings.findPreference(pinKey)).isChecked());

        // Back at once, within the default lock timer of one minute: no lock.
        leave(main);
        // Coming straight back after leaving requests no PIN screen while the timer has not run
        // out.
        ActivityController<SshNavigationDrawerActivity> again = startMain();
        assertNull(nextPinScreen(again.get()));

        // With the timer at "Immediately" (the position the timer's seek bar stores), leaving locks.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(activity.getString(R.string.settings_key_pin_code_timer), 0).commit();
        // With the timer at 0, the same leave and start now requests the unlock screen.
        leave(again);
        again = startMain();
        Intent unlock = nextPinScreen(again.get());
        assertNotNull(unlock);
        Activity unlockScreen = pinScreen(unlock);
        // A wrong code keeps the screen open and switches the prompt to the wrong-code text.
        enter(unlockScreen, "0000");
        assertFalse(unlockScreen.isFinishing());
        assertEquals(unlockScreen.getString(R.string.wrong_pin_code), prompt(unlockScreen));
        // Back does not dismiss the lock screen, so the app cannot be reached without the code.
        unlockScreen.onBackPressed();
        assertFalse(unlockScreen.isFinishing());
        enter(unlockScreen, "1234");
        assertTrue(unlockScreen.isFinishing());

        // Stopping and starting the same activity after the unlock does not go through leave, so
        // no lock-service start is processed, and the test expects no new PIN screen.
        again.pause().stop().start().resume();
        assertNull(nextPinScreen(again.get()));
    }

    @Test
    public void anAppLeftLockedAsksForThePinWhenItStartsAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // The PIN is switched on with a stored code and the locked flag already set, as an app
        // left locked would have them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_key_pin_code), true)
                .putString("pin_screen_intent_code", "1234").putBoolean("pin_code_locked", true).commit();
        // Android runs the lock service that the application starts
        Intent started = shadowOf(app).getNextStartedService();
        // The next started service is expected to be the lock service queued by the application's
        // own start, before startMain adds anything.
        assertEquals(PinCodeService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PinCodeService.class, started).create().startCommand(0, 1);
        // A newly started main screen then requests the unlock screen straight away.
        assertNotNull(nextPinScreen(startMain().get()));
    }

    @Test
    public void turningThePinOffNeedsTheCode() {
        Application app = RuntimeEnvironment.getApplication();
        String pinKey = app.getString(R.string.settings_key_pin_code);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(pinKey, true).putString("pin_screen_intent_code", "1234").commit();
        // a device without the fingerprint service: the settings still open, with no fingerprint entry
        shadowOf(app).grantPermissions("android.permission.USE_FINGERPRINT");
        // Marking the service unavailable is what removes the touch id preference, even though the
        // permission is granted.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        SshNavigationDrawerActivity activity = startMain().get();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.settings_nav_item, 0);
        PreferencesFragment settings = (PreferencesFragment) Launcher.shown(activity);
        CheckBoxPreference pin = (CheckBoxPreference) settings.findPreference(pinKey);
        assertTrue(pin.isChecked());
        assertNull(settings.findPreference(app.getString(R.string.settings_key_touch_id)));
        // The change listener is called directly with false, as unticking the checkbox would; it
        // asks for a confirming PIN screen instead of turning the PIN off at once.
        pin.getOnPreferenceChangeListener().onPreferenceChange(pin, false);
        Intent confirm = nextPinScreen(activity);
        Activity confirmScreen = pinScreen(confirm);

        enter(confirmScreen, "9999");
        assertEquals(confirmScreen.getString(R.string.wrong_pin_code), prompt(confirmScreen));
        assertFalse(confirmScreen.isFinishing());
        enter(confirmScreen, "1234");
        assertTrue(confirmScreen.isFinishing());
        // The shadow activity does not pass results back by itself, so the confirm screen's result
        // is delivered by hand and the looper is idled before the checkbox is read.
        shadowOf(activity).receiveResult(confirm, shadowOf(confirmScreen).getResultCode(), null);
        Launcher.idle();
        assertFalse(pin.isChecked());
        // The stored code is expected to be cleared to an empty string; the default x tells an
        // absent key apart from an empty one.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("pin_screen_intent_code", "x"));
    }

    @Test
    public void anEnrolledFingerUnlocksWhenFingerprintUnlockIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_key_pin_code), true)
                .putString("pin_screen_intent_code", "1234")
                .putBoolean(app.getString(R.string.settings_key_touch_id), true).commit();
        shadowOf(app).grantPermissions("android.permission.USE_FINGERPRINT");
        // Reporting the hardware as present with one enrolled fingerprint lets the unlock screen
        // listen for a finger.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        Activity unlockScreen = pinScreen(new Intent(app, PinScreenActivity.class)
                .setAction(PinScreenActivity.ACTION_UNLOCK));
        assertFalse(unlockScreen.isFinishing());
        // A successful authentication finishes the unlock screen with no code entered.
        fingerprints.authenticationSucceeds();
        assertTrue(unlockScreen.isFinishing());
    }
}
