/*
 * Runs the registration and login screens against a local SyncServer whose URL reaches the app
 * through the sync.base.url system property. The screens start their server requests as services,
 * and runServices executes them on the test thread, in start order, by calling
 * IntentService.onHandleIntent through reflection. waitUntilFinishing then polls the main looper
 * until key derivation ends and the activity closes. call() talks to the server directly over
 * OkHttp to set up an account or read back what a screen stored.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.encryption.EncryptionUtils;
import com.server.auditor.ssh.client.encryption.KeyStorage;
import com.server.auditor.ssh.client.synchronization.HistorySyncService;
import com.server.auditor.ssh.client.synchronization.SyncIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import syncserver.SyncServer;

/**
 * The registration and login screens against the stand-in of the account server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static final String EMAIL = "bob@example.org";
    private static final String PASSWORD = "tr0ub4dor";

    private SyncServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = new SyncServer(0);
        mServer.start();
        // The property is global to the JVM, so it is set before any screen is built and cleared
        // in tearDown to keep it from reaching other tests.
        System.setProperty("sync.base.url", mServer.getBaseUrl());
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("sync.base.url");
    }

    /**
     * Sends a JSON POST, with a token header only when a token is given; an empty reply becomes an
     * empty object, and a reply that is not a JSON object makes getAsJsonObject throw.
     */
    private JsonObject call(String path, String token, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(mServer.getBaseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            request.header("Authorization", "Token " + token);
        }
        String text = new OkHttpClient().newCall(request.build()).execute().body().string();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /** Runs the requests that the screen started, in order, and hands out their results. */
    private void runServices() throws Exception {
        // onHandleIntent is protected, so it is reached through reflection with access turned on.
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        Intent intent;
        // The queue is read until it is empty, so services started while earlier ones run are
        // handled in the same loop.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            boolean history = intent.getComponent().getClassName().equals(HistorySyncService.class.getName());
            // Intents for HistorySyncService get that service; every other started service is run
            // by SyncIntentService.
            onHandleIntent.invoke(history ? Robolectric.setupService(HistorySyncService.class)
                    : Robolectric.setupService(SyncIntentService.class), intent);
            // Idling after each request delivers its result to the screen before the next one
            // runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the keys that the screen derives from the password, until the screen closes. */
    private void waitUntilFinishing(LoginActivity activity) throws Exception {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, running main-thread work
        // each time.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registersAndSendsTheSettings() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(mApp, LoginActivity.class).setAction("sa_action_registration")).setup().get();
        RegistrationFragment fragment = (RegistrationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The fields are set directly and validation is called directly, skipping the button
        // click.
        fragment.loginField.setText(EMAIL);
        fragment.passwordField.setText(PASSWORD);
        ((CheckBox) fragment.getView().findViewById(R.id.checkBoxSyncSshKeyPassword)).setChecked(true);
        fragment.validateAndCollectInput();
        runServices();
        waitUntilFinishing(activity);
        // A second pass runs the requests started as the screen closed, among them the settings
        // upload checked below.
        runServices();

        assertTrue(AppSession.getInstance().isLoggedIn());
        assertTrue(new KeyStorage(AppComponent.getInstance().getPreferences()).hasKeys());
        // The password is sent as the sha256Hex hash that the app also sends, so this login
        // reaches the account the screen registered.
        String token = call("api/v3/login/", null, "{\"username\":\"" + EMAIL + "\",\"password\":\""
                + EncryptionUtils.sha256Hex(PASSWORD) + "\"}").get("token").getAsString();
        Request settings = new Request.Builder().url(mServer.getBaseUrl() + "api/v3/setting/mobile/")
                .header("Authorization", "Token " + token).build();
        JsonObject stored = JsonParser.parseString(new OkHttpClient().newCall(settings).execute().body().string())
                .getAsJsonObject();
        assertTrue(stored.get("synchronize_key").getAsBoolean());
    }

    @Test
    public void logsInWithTheTwoFactorCode() throws Exception {
        // The account is set up with the same hash that the login screen must later store as the
        // master password hash.
        String hash = EncryptionUtils.sha256Hex(PASSWORD);
        // Creates the account, then logs in to get a token for turning on the second factor.
        call("api/v2/user/", null, "{\"email\":\"" + EMAIL + "\",\"password\":\"" + hash
                + "\",\"password_confirm\":\"" + hash + "\"}");
        String token = call("api/v3/login/", null, "{\"username\":\"" + EMAIL + "\",\"password\":\"" + hash + "\"}")
                .get("token").getAsString();
        call("api/v3/2fa/register/", token, "{\"cell_phone\":\"+15550001111\"}");
        // The server supplies the current code for the account, which enables two-factor login.
        call("api/v3/2fa/enable/", token, "{\"authy_token\":\"" + mServer.twoFactorCode(EMAIL) + "\"}");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(mApp, LoginActivity.class).setAction("sa_action_login")).setup().get();
        LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.loginField.setText(EMAIL);
        fragment.passwordField.setText(PASSWORD);
        fragment.validateAndCollectInput();
        // Without a code, the login request leads the screen to ask for one in a dialog.
        runServices();

        // The latest dialog is the code prompt opened by the first login attempt.
        AlertDialog codeDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.edittext_prompt)).setText(mServer.twoFactorCode(EMAIL));
        codeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the code starts a second login, which these services carry out.
        runServices();

        waitUntilFinishing(activity);
        SharedPreferences preferences = AppComponent.getInstance().getPreferences();
        assertTrue(new KeyStorage(preferences).hasKeys());
        assertTrue(AppSession.getInstance().isLoggedIn());
        // The stored API key carries the account's e-mail as its username.
        assertEquals(EMAIL, AppSession.getInstance().getApiKey().getUsername());
        assertEquals(hash, preferences.getString("master_password_hash", ""));
    }
}
