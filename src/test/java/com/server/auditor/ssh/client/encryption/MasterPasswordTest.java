/*
 * Runs the app against a local SyncServer, where an account is created and this device is signed
 * in with the old password. A second device then changes the password and stores a snippet
 * encrypted under the new keys. After a full sync brings up the password prompt, the test enters
 * the new password while the server is unreachable, then the old password, then the new one. It
 * checks that only the last attempt is accepted, saving the new hash and key and decrypting the
 * snippet. Services the app starts are run one by one on the test thread.
 */
package com.server.auditor.ssh.client.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.synchronization.HistorySyncService;
import com.server.auditor.ssh.client.synchronization.SyncIntentService;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Date;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import syncserver.SyncServer;

/**
 * The master password prompt of the main screen, after the password was changed on another device.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterPasswordTest {

    private static final String EMAIL = "carol@example.org";
    private static final String OLD = "old secret";
    private static final String NEW = "new secret";
    /**
     * Both salts are Base64 so they can be sent to the server and decoded by key() the same way.
     */
    private static final String SALT = Base64.encodeToString("salt-for-data-01".getBytes(), Base64.NO_WRAP);
    private static final String HMAC_SALT = Base64.encodeToString("salt-for-hmac-01".getBytes(), Base64.NO_WRAP);

    private SyncServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; its base URL goes into sync.base.url, which
        // the test later points elsewhere and back, and tearDown removes it.
        mServer = new SyncServer(0);
        mServer.start();
        System.setProperty("sync.base.url", mServer.getBaseUrl());
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("sync.base.url");
    }

    /**
     * POSTs JSON; the token header and a fixed device header are added only when a token is given,
     * and an empty response body becomes an empty JsonObject instead of failing to parse.
     */
    private JsonObject call(String path, String token, JsonObject body) throws Exception {
        Request.Builder request = new Request.Builder().url(mServer.getBaseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        if (token != null) {
            request.header("Authorization", "Token " + token).header("X-SA-DEVICE-TOKEN", "second-device");
        }
        String text = new OkHttpClient().newCall(request.build()).execute().body().string();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * The password is sent as its SHA-256 hex, as in every request here.
     */
    private JsonObject login(String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("username", EMAIL);
        body.addProperty("password", EncryptionUtils.sha256Hex(password));
        return call("api/v3/login/", null, body);
    }

    /**
     * Derives a 256-bit AES key with PBKDF2-HMAC-SHA1 at 10000 iterations from the password and
     * the Base64-decoded salt; the final asserts compare the app's stored key with this one.
     */
    private static SecretKey key(String password, String salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.decode(salt, Base64.DEFAULT), 10000, 256);
        return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), "AES");
    }

    private void runServices() throws Exception {
        // onHandleIntent is protected, so it is called by reflection on a service built by
        // Robolectric, which runs each queued intent synchronously.
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        Intent intent;
        // Drains the queue of started services, including any that a handled intent starts, and
        // calls Launcher.idle after each one.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            // Intents for HistorySyncService go to that service; every other intent goes to
            // SyncIntentService.
            boolean history = intent.getComponent().getClassName().equals(HistorySyncService.class.getName());
            onHandleIntent.invoke(history ? Robolectric.setupService(HistorySyncService.class)
                    : Robolectric.setupService(SyncIntentService.class), intent);
            Launcher.idle();
        }
    }

    private Dialog prompt() {
        // The prompt is the showing dialog that has a password field, or null when none is
        // showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.editForPassword) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Types the password, presses OK, then runs the services the click started.
     */
    private void enter(String password) throws Exception {
        ((EditText) prompt().findViewById(R.id.editForPassword)).setText(password);
        prompt().findViewById(R.id.buttonOk).performClick();
        runServices();
    }

    @Test
    public void onlyTheNewPasswordIsTakenAndItsKeysReadTheAccount() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("email", EMAIL);
        user.addProperty("password", EncryptionUtils.sha256Hex(OLD));
        user.addProperty("password_confirm", EncryptionUtils.sha256Hex(OLD));
        call("api/v2/user/", null, user);
        // The subscription is valid for one hour from now, since 3600 × 1000 ms is one hour.
        mServer.setSubscription(EMAIL, new Date(System.currentTimeMillis() + 3600 * 1000));
        // This device logged in with the old password.
        JsonObject key = login(OLD);
        SharedPreferences preferences = AppComponent.getInstance().getPreferences();
        // Stores the old login's token and salts as this device's API key, together with the old
        // password's hash, so the app starts signed in with the old password.
        new ApiKey(EMAIL, key.get("token").getAsString(), key.get("salt").getAsString(),
                key.get("hmac_salt").getAsString()).saveToPreferences(preferences.edit()).commit();
        preferences.edit().putString("master_password_hash", EncryptionUtils.sha256Hex(OLD))
                .putBoolean("is_widget_enabled", true).commit();
        AppSession.getInstance().loadFromPreferences(preferences);

        // Another device changes the password and stores a snippet under the new keys.
        JsonObject change = new JsonObject();
        change.addProperty("old_password", EncryptionUtils.sha256Hex(OLD));
        change.addProperty("password", EncryptionUtils.sha256Hex(NEW));
        change.addProperty("salt", SALT);
        change.addProperty("hmac_salt", HMAC_SALT);
        // The change is made with a fresh token from a second old-password login, acting as the
        // other device.
        call("api/v3/user/password/", login(OLD).get("token").getAsString(), change);
        SecretKey encryptionKey = key(NEW, SALT);
        SecretKey hmacKey = key(NEW, HMAC_SALT);
        BugReportingEncryptor cryptor = new BugReportingEncryptor();
        JsonObject snippet = new JsonObject();
        snippet.addProperty("local_id", 7);
        // Label and script are encrypted with keys derived from the new password, so only keys
        // from that password can read the snippet.
        snippet.addProperty("label", Base64.encodeToString(cryptor.encrypt("Disk", encryptionKey, hmacKey), Base64.DEFAULT));
        snippet.addProperty("script", Base64.encodeToString(cryptor.encrypt("df -h", encryptionKey, hmacKey), Base64.DEFAULT));
        JsonArray snippets = new JsonArray();
        snippets.add(snippet);
        JsonObject bulk = new JsonObject();
        bulk.add("snippet_set", snippets);
        // Uploaded with a token from a new-password login, which succeeds only after the change.
        call("api/v3/terminal/bulk/", login(NEW).get("token").getAsString(), bulk);

        Launcher.start();
        runServices();
        // A full sync runs into the changed password, and the prompt must then be showing.
        AppComponent.getInstance().getSyncServiceHelper().startFullSync();
        runServices();
        assertNotNull(prompt());

        // a password the server can't be asked about leaves the prompt to try again
        ServerSocket closed = new ServerSocket(0);
        // Closing the socket frees the port that binding port 0 took, so nothing listens there and
        // requests to it fail to connect.
        closed.close();
        System.setProperty("sync.base.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        enter(NEW);
        // No progress dialog may be left showing after the failed attempt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertNotNull(prompt());
        System.setProperty("sync.base.url", mServer.getBaseUrl());

        enter(OLD);
        // The old password is refused: the prompt stays and no keys are saved.
        assertNotNull(prompt());
        KeyStorage keyStorage = new KeyStorage(preferences);
        assertFalse(keyStorage.hasKeys());

        enter(NEW);
        List<SnippetDBModel> local = AppComponent.getInstance().getSnippetDBAdapter().getItemList(null);
        // Polls up to 1000 times, 10 ms apart (about 10 seconds plus the service runs), until the
        // snippet arrives.
        for (int i = 0; i < 1000 && local.isEmpty(); i++) {
            Thread.sleep(10);
            Launcher.idle();
            runServices();
            local = AppComponent.getInstance().getSnippetDBAdapter().getItemList(null);
        }
        assertNull(prompt());
        // The stored hash and encryption key now come from the new password, and the single
        // snippet decrypts to its script.
        assertEquals(EncryptionUtils.sha256Hex(NEW), preferences.getString("master_password_hash", ""));
        assertEquals(EncryptionUtils.keyToHex(encryptionKey), keyStorage.getKey(KeyStorage.KeyType.ENCRIPTION));
        assertEquals(1, local.size());
        assertEquals("df -h", local.get(0).getExpression());
    }
}
