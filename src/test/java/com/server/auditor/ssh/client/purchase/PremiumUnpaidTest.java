/*
 * Checks two paths of an unpaid user. The first ticks the lock-pattern setting through its
 * settings row and expects exactly one new purchase dialog, whose yearly button opens the
 * subscription page while pro mode and the stored purchase token stay empty. The second runs a
 * local sync server, registers an account over HTTP and logs in from the registration screen. It
 * then executes every request the app queues to its intent services on the test thread and checks
 * their order.
 */
package com.server.auditor.ssh.client.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.encryption.EncryptionUtils;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.PreferencesFragment;
import com.server.auditor.ssh.client.synchronization.HistorySyncService;
import com.server.auditor.ssh.client.synchronization.SyncIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import syncserver.SyncServer;

/**
 * A premium setting of a user who has not paid opens the purchase dialog; the billing stand-ins
 * find nothing bought, so the dialog sends the user to the subscription page and the setting stays
 * off.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumUnpaidTest {

    @Test
    public void theLockPatternOfAnUnpaidUserLeadsToThePurchaseDialog() {
        SshNavigationDrawerActivity activity = Launcher.start();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.settings_nav_item, 0);
        PreferencesFragment settings = (PreferencesFragment) Launcher.shown(activity);
        ListView list = settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        String patternKey = activity.getString(R.string.settings_key_lockpattern);
        // Dialogs shown by earlier tests stay in the shadow's list, so the count is taken first
        // and exactly one new dialog is expected.
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CheckBoxPreference
                    && patternKey.equals(((CheckBoxPreference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        Launcher.idle();
        // The checkbox stays off because no purchase went through.
        assertFalse(((CheckBoxPreference) settings.findPreference(patternKey)).isChecked());

        assertEquals(dialogsBefore + 1, ShadowDialog.getShownDialogs().size());
        Dialog purchaseDialog = ShadowDialog.getLatestDialog();
        assertTrue(purchaseDialog.isShowing());
        // Earlier activity starts are drained so the next one read is the one made by the yearly
        // button.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Earlier starts are not part of this test.
        }
        // The yearly button is expected to start a VIEW intent for the subscription page.
        purchaseDialog.findViewById(R.id.buttonYearly).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://app.example/subscription", page.getDataString());

        assertFalse(AppSession.getInstance().isProMode());
        // No purchase token is stored under that key, used here as spelled.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("sa_pro_purchase_tooken", ""));
    }

    /**
     * The registration screen's login link logs in with a subscription update; the store found
     * nothing, so the restore fails, the app reloads the profile, and the account stays unpaid.
     */
    @Test
    public void aRestoreAfterLoginFindsNothingAndReloadsTheProfile() throws Exception {
        // The base URL goes into the sync.base.url system property, and finally stops the server
        // and clears the property so later tests start without them.
        SyncServer server = new SyncServer(0);
        server.start();
        System.setProperty("sync.base.url", server.getBaseUrl());
        try {
            // The account is registered directly, with the SHA-256 hex of the password as both
            // password and confirmation, and the response is closed to free the connection.
            String hash = EncryptionUtils.sha256Hex("tr0ub4dor");
            new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "api/v2/user/")
                    .post(RequestBody.create(MediaType.parse("application/json"), "{\"email\":\"eve@example.org\","
                            + "\"password\":\"" + hash + "\",\"password_confirm\":\"" + hash + "\"}"))
                    .build()).execute().close();
            // Launcher.start runs first so the app has its hosted services and a local key before
            // the login screens open.
            Launcher.start();
            Application app = RuntimeEnvironment.getApplication();
            ActivityController<LoginActivity> registrationScreen = Robolectric.buildActivity(LoginActivity.class,
                    new Intent(app, LoginActivity.class).setAction("sa_action_registration")).setup();
            LoginActivity registration = registrationScreen.get();
            // The login link finishes the registration screen and starts the login screen, which
            // is then built from that recorded start.
            registration.findViewById(R.id.alreadyHaveAnAccount).performClick();
            assertTrue(registration.isFinishing());
            registrationScreen.pause().stop().destroy();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                    shadowOf(registration).getNextStartedActivity()).setup().get();
            ((EditText) login.findViewById(R.id.editTextLogin)).setText("eve@example.org");
            ((EditText) login.findViewById(R.id.editTextPassword)).setText("tr0ub4dor");
            // Service starts queued before the login are dropped so the recorded actions begin
            // with the login.
            while (shadowOf(app).getNextStartedService() != null) {
                // Requests made before the login are not part of this test.
            }
            shadowOf(login).clickMenuItem(R.id.login);

            // onHandleIntent is protected, so it is called by reflection to run each queued
            // request synchronously, since the shadow application only records service starts.
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            List<String> actions = new ArrayList<>();
            // Polls for up to 1000 rounds of 10 ms until the login screen finishes. Each round
            // runs every queued request on a fresh HistorySyncService or SyncIntentService, chosen
            // by the intent's component, and idles the looper so callbacks can queue further
            // requests.
            for (int i = 0; i < 1000 && !login.isFinishing(); i++) {
                Intent request;
                while ((request = shadowOf(app).getNextStartedService()) != null) {
                    actions.add(request.getAction());
                    handle.invoke(HistorySyncService.class.getName().equals(request.getComponent().getClassName())
                            ? Robolectric.setupService(HistorySyncService.class)
                            : Robolectric.setupService(SyncIntentService.class), request);
                    Launcher.idle();
                }
                Thread.sleep(10);
                Launcher.idle();
            }
            assertTrue(login.isFinishing());
            assertTrue(AppSession.getInstance().isLoggedIn());
            // The restore finds no purchase and the profile is reloaded at once, before the keys are stored.
            assertEquals(Arrays.asList("action_login", "action_get_user_subscription_info",
                    "action_activate_current_mobile_device", "action_get_user_profile"), actions.subList(0, 4));
            // No restore request is ever queued, so the empty subscription result leads straight
            // to the profile reload.
            assertFalse(actions.contains("action_restore_subscription"));
            // The account stays outside pro mode after the whole exchange.
            assertFalse(AppSession.getInstance().isProMode());
        } finally {
            server.stop();
            System.clearProperty("sync.base.url");
        }
    }
}
