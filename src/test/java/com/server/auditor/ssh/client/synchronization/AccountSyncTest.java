/*
 * Runs account and sync scenarios end to end against a SyncServer started on a free local port,
 * with no mocks between the app's request code and the server. setUp points the "sync.base.url"
 * property at that server, registers a listener that appends every (code, bundle) pair to
 * mResults, and waits until the app has made its local key. Tests call SyncServiceHelper methods,
 * which only queue service intents; runServices then drains that queue on the test thread and
 * idles the main looper so results reach the listener, and result(action) reads the newest one.
 * secondDevice talks to the same server over plain HTTP under its own device token, both to check
 * what this device sent and to make remote changes. Most tests need register, then logIn, then a
 * subscription set on the server before sync-dependent calls.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordHelper;
import com.server.auditor.ssh.client.database.DataLoadingHelper;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.dialogs.MergeIssueDialog;
import com.server.auditor.ssh.client.encryption.BugReportingEncryptor;
import com.server.auditor.ssh.client.encryption.EncryptionUtils;
import com.server.auditor.ssh.client.encryption.KeyLoader;
import com.server.auditor.ssh.client.encryption.KeyStorage;
import com.server.auditor.ssh.client.fragments.history.HistoryFragment;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileFragment;
import com.server.auditor.ssh.client.hostconfig.ChainHostsPersister;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.keystore.handlers.KeyStorageDispatcher;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.PreferencesFragment;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.CheckUserName;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthyToken;
import com.server.auditor.ssh.client.synchronization.api.models.user.CellPhoneModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeUsernameModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserLoginModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.UserLoginErrorModel;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import syncserver.SyncServer;

/**
 * Account and sync against the stand-in of the account server: the app's SyncServiceHelper starts
 * the requests, SyncIntentService runs them, and the results come back as the screens get them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {

    private static final String EMAIL = "alice@example.org";
    /**
     * The password is used in two forms: its SHA-256 hex is what the server sees as the account
     * password, while the plain text is what logIn feeds to the key loaders, so changing it
     * changes both the login and the derived keys.
     */
    private static final String PASSWORD = "correct horse";

    /**
     * A new server per test, started in setUp and stopped in tearDown, so no account or object
     * carries over between tests.
     */
    private SyncServer mServer;
    private Application mApp;
    private SharedPreferences mPreferences;
    private SyncServiceHelper mHelper;
    /**
     * Each entry holds the boxed response code at index 0 and the result Bundle at index 1, in
     * arrival order; the list is never cleared during a test, so result() has to scan from the end
     * to find the latest answer.
     */
    private final List<Object[]> mResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the operating system pick a free port; getBaseUrl then reports the address
        // that was actually bound.
        mServer = new SyncServer(0);
        mServer.start();
        // Requests the app makes go to the address in this property; some tests later repoint it
        // at a closed port to make requests fail, and tearDown clears it again.
        System.setProperty("sync.base.url", mServer.getBaseUrl());
        mApp = RuntimeEnvironment.getApplication();
        mPreferences = AppComponent.getInstance().getPreferences();
        // commit() writes synchronously, so the value is stored before any service reads the
        // preferences.
        mPreferences.edit().putBoolean(mApp.getString(R.string.settings_key_sync_identities), true).commit();
        mHelper = AppComponent.getInstance().getSyncServiceHelper();
        // Every result the helper hands out is recorded here; without this listener result() would
        // find nothing and every test would fail.
        mHelper.addListener((code, data) -> mResults.add(new Object[]{code, data}));
        // The device's own key for stored secrets, made as at the app's start.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // mergeOldData starts the app's start-up data work, which makes the local key
        // asynchronously on the main looper.
        new DataLoadingHelper(mApp).mergeOldData();
        // Waits up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each round so
        // posted work can finish; if the key never appears, the loop simply ends and later steps
        // fail instead.
        for (int i = 0; i < 500 && AppSession.getInstance().getLocalKey(mApp) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port; clearing the property keeps the next test from
        // reaching a server that no longer exists.
        mServer.stop();
        System.clearProperty("sync.base.url");
    }

    /** Runs the requests that the app started, in order, and hands out their results. */
    private void runServices() {
        Intent intent;
        // getNextStartedService removes intents in the order they were started, and services
        // started while one runs join the end of the queue, so follow-up requests also run before
        // this loop ends.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            runService(intent);
        }
    }

    private void runService(Intent intent) {
        // History requests are handled by HistorySyncService and every other request by
        // SyncIntentService; calling onHandleIntent directly runs the request synchronously on the
        // test thread instead of on a worker.
        if (intent.getComponent().getClassName().equals(HistorySyncService.class.getName())) {
            Robolectric.setupService(HistorySyncService.class).onHandleIntent(intent);
        } else {
            Robolectric.setupService(SyncIntentService.class).onHandleIntent(intent);
        }
        // Idling after each request delivers the results posted to the main looper, so the
        // listener has recorded this answer before the next intent runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last result of the given action: code and bundle. */
    private Object[] result(String action) {
        // Scanning from the newest entry means that, after a failed and then a successful login,
        // result("action_login") gives the successful one.
        for (int i = mResults.size() - 1; i >= 0; i--) {
            // The action name travels in the result bundle under "bundle_action"; entries are
            // matched only by that string, not by the code.
            if (action.equals(((Bundle) mResults.get(i)[1]).getString("bundle_action"))) {
                return mResults.get(i);
            }
        }
        // A missing result fails the test with the action's name rather than returning null.
        throw new AssertionError("no result for " + action);
    }

    /** Logs in as the login screen does, and keeps the keys derived from the password. */
    private void logIn(String authyToken) throws Exception {
        // The server only ever receives the SHA-256 hex of the password, never the plain text.
        UserLoginModel login = new UserLoginModel(EMAIL, EncryptionUtils.sha256Hex(PASSWORD));
        // null means the login is sent without a two-factor token; the two-factor test passes the
        // current code here.
        login.setAuthyToken(authyToken);
        mHelper.startLogin(login);
        runServices();
        Bundle data = (Bundle) result("action_login")[1];
        // If the login failed, no api key is present in the bundle, and the next line fails with a
        // null pointer.
        ApiKey apiKey = data.getParcelable("bundle_api_key");
        // The username is set on the key before it is saved, so the saved session carries the
        // email the account was made with.
        apiKey.setUsername(EMAIL);
        apiKey.saveToPreferences(mPreferences.edit()).commit();
        // Reloading the session from the just-committed preferences is what makes AppSession
        // report the user as logged in.
        AppSession.getInstance().loadFromPreferences(mPreferences);
        KeyStorage keyStorage = new KeyStorage(mPreferences);
        KeyLoader encryptionLoader = new KeyLoader();
        KeyLoader hmacLoader = new KeyLoader();
        // Each loader reports to its own dispatcher, which stores the derived key in keyStorage
        // under its type; the null third argument is passed as in the shown code.
        encryptionLoader.setListener(new KeyStorageDispatcher(KeyStorage.KeyType.ENCRIPTION, keyStorage, null));
        hmacLoader.setListener(new KeyStorageDispatcher(KeyStorage.KeyType.HMAC, keyStorage, null));
        // Both keys are derived from the plain password, asynchronously, so they must be waited
        // for below.
        encryptionLoader.loadEncryptionKeyAsync(PASSWORD);
        hmacLoader.loadHmacKeyAsync(PASSWORD);
        // Same 5-second wait as in setUp, ending early once both keys are stored.
        for (int i = 0; i < 500 && !keyStorage.hasKeys(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(keyStorage.hasKeys());
        // The stored hash is the one the change-password test later expects to be replaced by the
        // new password's hash.
        mPreferences.edit().putString("master_password_hash", EncryptionUtils.sha256Hex(PASSWORD)).commit();
    }

    private void register() {
        String hash = EncryptionUtils.sha256Hex(PASSWORD);
        // The same hash is passed twice; the other fields are fixed values for this account.
        mHelper.registration(new User(EMAIL, hash, hash, "google_play", "", "annual_9.9", "", mApp.getPackageName()));
        runServices();
        // 201 is the HTTP Created code, the answer the registration request expects.
        assertEquals(201, result("action_registration")[0]);
    }

    /** A call of a second device of the same account, straight to the server. */
    private JsonObject secondDevice(String method, String path, JsonObject body, String token) throws Exception {
        // A device token different from the app's own lets the server treat these calls as coming
        // from another device of the account.
        Request.Builder request = new Request.Builder().url(mServer.getBaseUrl() + path)
                .header("X-SA-DEVICE-TOKEN", "second-device");
        // Login calls pass no token; every later call authorizes with the one the login returned.
        if (token != null) {
            request.header("Authorization", "Token " + token);
        }
        // GET requests must carry a null body; other methods send the JSON text with an
        // application/json type.
        request.method(method, body == null ? null
                : RequestBody.create(MediaType.parse("application/json"), body.toString()));
        // execute() blocks until the response arrives; a reply that is not a JSON object makes
        // getAsJsonObject throw.
        String text = new OkHttpClient().newCall(request.build()).execute().body().string();
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** The one object of the given kind in a bulk, by its fields. */
    private static JsonObject single(JsonObject bulk, String set) {
        // Fails with the set's name as message when the bulk holds zero or several objects of that
        // kind.
        JsonArray items = bulk.getAsJsonArray(set);
        assertEquals(set, 1, items.size());
        return items.get(0).getAsJsonObject();
    }

    @Test
    public void registerLogInSyncAndLogOut() throws Exception {
        AppComponent component = AppComponent.getInstance();
        BugReportingEncryptor cryptor = new BugReportingEncryptor();

        // Before registration the name is free, so the check's result is true.
        mHelper.checkUserName(EMAIL);
        runServices();
        assertTrue(((CheckUserName) ((Bundle) result("action_check_username")[1]).getParcelable("bundle_result")).getResult());
        register();
        logIn(null);
        assertEquals(200, result("action_login")[0]);
        assertTrue(AppSession.getInstance().isLoggedIn());

        // 30 days in milliseconds is 30 × 24 × 3600 × 1000 = 2,592,000,000, above the int maximum
        // of 2,147,483,647, so the long literal 30L keeps the product from overflowing.
        mServer.setSubscription(EMAIL, new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        // The profile request is what brings the subscription into the app; sync is only reported
        // as enabled after it.
        mHelper.getUserProfile();
        runServices();
        assertTrue(AppSession.getInstance().isSyncEnabled());
        // The subscription's validity is kept in the preferences under "SA_SUB_VALID".
        assertNotNull(mPreferences.getString("SA_SUB_VALID", null));
        // with sync, the settings offer to sync keys and passwords
        SshNavigationDrawerActivity main = Launcher.start();
        // Opens the settings section through the drawer, as a user would.
        Launcher.openSection(main, R.id.settings_nav_item);
        assertNotNull(((PreferencesFragment) Launcher.shown(main)).findPreference(mApp.getString(R.string.settings_key_sync_identities)));

        mHelper.startFullSync();
        runServices();
        // A completed full sync records when it ran; the empty default makes a missing value fail
        // the check.
        assertFalse(mPreferences.getString("Last Synced Time for bulk", "").isEmpty());

        // Objects posted through the api adapters are stored locally and wait for the next sync to
        // go up.
        long identityId = component.getIdentityApiAdapter().postItem(new IdentityDBModel("root", "first secret", "Main", true));
        long hostId = component.getHostsApiAdapter().postItem(new HostDBModel("example.org", "Example",
                OsIconProvider.OsModelType.none, null, null, null, null, null, null, 0, false));
        mHelper.startFullSync();
        runServices();
        HostDBModel host = component.getHostDBAdapter().getItemByLocalId(hostId);
        // A server id above 0 shows the host was accepted by the server and linked to its local
        // row.
        assertTrue(host.getIdOnServer() > 0);
        // Status 0 is what the row has once nothing is left to send; the history test shows a
        // waiting entry with status 1.
        assertEquals(0, host.getStatus());

        IdentityDBModel stored = component.getIdentityDBAdapter().getItemByLocalId(identityId);
        IdentityDBModel changed = new IdentityDBModel("root", "second secret", "Main", true);
        // The update reuses both the local id and the server id, so putItem changes the existing
        // identity instead of adding a new one.
        changed.setIdInDatabase(identityId);
        changed.setIdOnServer(stored.getIdOnServer());
        component.getIdentityApiAdapter().putItem(changed);
        mHelper.startFullSync();
        runServices();
        // Status back to 0 after the sync shows the change was sent and accepted.
        assertEquals(0, component.getIdentityDBAdapter().getItemByLocalId(identityId).getStatus());

        // The second device sees what this one sent, readable with the account's keys only.
        JsonObject login = new JsonObject();
        login.addProperty("username", EMAIL);
        login.addProperty("password", EncryptionUtils.sha256Hex(PASSWORD));
        // The second device logs in with the same hashed password and gets its own token.
        String token = secondDevice("POST", "api/v3/login/", login, null).get("token").getAsString();
        JsonObject all = secondDevice("GET", "api/v3/terminal/bulk/", null, token);
        JsonObject hostJson = all.getAsJsonArray("host_set").get(0).getAsJsonObject();
        // The address is stored on the server in encrypted form, so the plain host name does not
        // appear in it.
        assertFalse(hostJson.get("address").getAsString().contains("example.org"));
        assertEquals("example.org", cryptor.decryptValue(hostJson.get("address").getAsString()));
        JsonObject identityJson = all.getAsJsonArray("sshidentity_set").get(0).getAsJsonObject();
        // The decrypted password is the second one, so the server holds the update, not the first
        // value.
        assertEquals("second secret", cryptor.decryptValue(identityJson.get("password").getAsString()));

        // An object made on the second device comes to this one.
        JsonObject snippet = new JsonObject();
        // A local id chosen by the second device; this device keeps its own local numbering for
        // the snippet.
        snippet.addProperty("local_id", 7);
        // Label and script are encrypted with the same encryptor this device decrypts with, so the
        // snippet is readable after it arrives.
        snippet.addProperty("label", cryptor.encryptValue("Disk"));
        snippet.addProperty("script", cryptor.encryptValue("df -h"));
        JsonArray snippets = new JsonArray();
        snippets.add(snippet);
        JsonObject bulk = new JsonObject();
        bulk.add("snippet_set", snippets);
        secondDevice("POST", "api/v3/terminal/bulk/", bulk, token);
        mHelper.startFullSync();
        runServices();
        List<SnippetDBModel> local = component.getSnippetDBAdapter().getItemList(null);
        // Exactly one snippet arrives, and its script comes back decrypted.
        assertEquals(1, local.size());
        assertEquals("df -h", local.get(0).getExpression());

        ChangePasswordHelper.logout(mApp);
        // Draining the queue lets any requests started by the logout run before the checks.
        runServices();
        assertFalse(AppSession.getInstance().isLoggedIn());
        assertNull(AppSession.getInstance().getApiKey());
        // Logout also removes the saved api key from the preferences, not only from the session.
        assertNull(mPreferences.getString("SA_KEY", null));
        assertNull(AppSession.getInstance().getEncryptionKey());
    }

    @Test
    public void historyGoesUpComesBackAndIsCleared() throws Exception {
        AppComponent component = AppComponent.getInstance();
        register();
        logIn(null);
        // One hour is 3,600,000 ms, which fits in an int, so no long literal is needed here.
        mServer.setSubscription(EMAIL, new Date(System.currentTimeMillis() + 3600 * 1000));
        mHelper.getUserProfile();
        runServices();
        // The history adapter stores the entry in the local connection table, where it waits to be
        // sent.
        component.getHistoryApiAdapter().postItem(new LastConnectionDbModel(new ActiveConnection("db.example.org")));

        mHelper.startHistorySync(null, null);
        runServices();
        // After the history sync the local table is empty and the entry sits in the cache table
        // instead.
        assertEquals(0, component.getLastConnectionDBAdapter().getItemCount(null));
        List<LastConnectionDbModel> cached = component.getLastConnectionCacheDBAdapter().getItemList(null);
        assertEquals(1, cached.size());
        assertEquals("db.example.org", cached.get(0).getHost());
        // a later sync caches the entry anew, under the local id that a newer connection, still
        // waiting to go up, gets
        mHelper.startHistorySync(null, null);
        runServices();
        long waiting = component.getHistoryApiAdapter().postItem(new LastConnectionDbModel(new ActiveConnection("web.example.org")));
        // The comparison is between a local id in the waiting table and one in the cache table,
        // which are numbered separately.
        assertEquals(waiting, component.getLastConnectionCacheDBAdapter().getItemList(null).get(0).getIdInDatabase());
        // the History screen of a logged-in user lists the synced entries
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.openSection(activity, R.id.histories_nav_item);
        HistoryFragment history = (HistoryFragment) Launcher.shown(activity);
        // The screen loads its list asynchronously, so the test idles the main looper until one
        // entry is shown.
        awaitMain("history listed", () -> history.getAdapter().getCount() == 1);
        // the screen's refresh, which the server can't answer, still ends
        SwipeRefreshLayout refresh = history.getView().findViewById(R.id.swipe_refresh_layout_grid_view);
        // Opening the screen starts a refresh, which is still running because its request is
        // queued and has not run yet.
        assertTrue(refresh.isRefreshing());
        // Opening and closing a ServerSocket on port 0 yields a port number nothing listens on, so
        // requests there are refused at once rather than timing out.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("sync.base.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        // Runs the refresh request against the refused address; the spinner must stop even though
        // no answer came.
        runServices();
        awaitMain("refresh ended", () -> !refresh.isRefreshing());
        // Restored so that the later requests in this test reach the server again.
        System.setProperty("sync.base.url", mServer.getBaseUrl());
        // deleting the synced entry there leaves the waiting one alone
        Launcher.longPress(history, 0);
        Launcher.clickAction(history, R.id.delete);
        assertEquals(0, component.getLastConnectionCacheDBAdapter().getItemCount(null));
        LastConnectionDbModel kept = component.getLastConnectionDBAdapter().getItemByLocalId(waiting);
        assertEquals("web.example.org", kept.getHost());
        // Status 1 marks the entry as still waiting to go up; the delete on the screen did not
        // touch it.
        assertEquals(1, kept.getStatus());

        mHelper.deleteAllHistory();
        runServices();
        // Clearing all history empties the local cache as well.
        assertEquals(0, component.getLastConnectionCacheDBAdapter().getItemCount(null));
        mHelper.startHistorySync(null, null);
        runServices();
        // A later sync brings nothing back, which shows the server's history was cleared too.
        assertEquals(0, component.getLastConnectionCacheDBAdapter().getItemCount(null));

        // after a password change on another device the server refuses this one's history: the
        // entry stays here and the refused send queues no other
        JsonObject login = new JsonObject();
        login.addProperty("username", EMAIL);
        login.addProperty("password", EncryptionUtils.sha256Hex(PASSWORD));
        String token = secondDevice("POST", "api/v3/login/", login, null).get("token").getAsString();
        JsonObject change = new JsonObject();
        change.addProperty("old_password", EncryptionUtils.sha256Hex(PASSWORD));
        change.addProperty("password", EncryptionUtils.sha256Hex("new password"));
        // Salt values are fixed strings; only the password change itself matters for this check.
        change.addProperty("salt", "salt");
        change.addProperty("hmac_salt", "hmac salt");
        // After this change the server no longer accepts this device's session for history.
        secondDevice("POST", "api/v3/user/password/", change, token);
        component.getHistoryApiAdapter().postItem(new LastConnectionDbModel(new ActiveConnection("mail.example.org")));
        // The local entry count before the refused sync, to compare with afterwards.
        int local = component.getLastConnectionDBAdapter().getItemCount(null);
        mHelper.startHistorySync(null, null);
        Intent intent;
        // At most 20 intents run, so the test ends even if a refused send kept queueing new ones;
        // the checks below then require that it did not.
        for (int i = 0; i < 20 && (intent = shadowOf(mApp).getNextStartedService()) != null; i++) {
            runService(intent);
        }
        // peekNextStartedService only looks at the queue; null means no further request was
        // started.
        assertNull(shadowOf(mApp).peekNextStartedService());
        // The refused entry is still stored locally, so the count is unchanged.
        assertEquals(local, component.getLastConnectionDBAdapter().getItemCount(null));
    }

    @Test
    public void theProfileScreenAsksForTheSubscriptionAndItsAnswerAsksNoMore() throws Exception {
        register();
        logIn(null);
        // The subscription is set before the screen opens, so the profile has one to ask for.
        mServer.setSubscription(EMAIL, new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        SshNavigationDrawerActivity main = Launcher.start();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        assertTrue(Launcher.shown(main) instanceof UserProfileFragment);

        int asked = 0;
        Intent intent;
        // Counts the subscription requests while running up to 100 intents; the bound keeps the
        // test finite if answers kept starting new requests.
        for (int i = 0; i < 100 && (intent = shadowOf(mApp).getNextStartedService()) != null; i++) {
            asked += "action_get_user_subscription_info".equals(intent.getAction()) ? 1 : 0;
            runService(intent);
        }
        // the screen's redraws ask, the answers do not
        assertNull(shadowOf(mApp).peekNextStartedService());
        assertTrue(asked > 0);
        // nothing is left to send without the account's key after a logout
        ChangePasswordHelper.logout(mApp);
        runServices();
    }

    @Test
    public void profileVerifiesTheEmailAndChangesTheUsername() throws Exception {
        register();
        logIn(null);
        // No confirmation link exists before the app asks for one.
        assertFalse(mServer.openConfirmationLink(EMAIL));
        mHelper.requestVerifyEmail();
        runServices();
        // Asking for verification makes the server create the link, and opening it confirms the
        // email.
        assertTrue(mServer.openConfirmationLink(EMAIL));
        mHelper.getUserProfile();
        runServices();
        // The profile fetch after confirming brings the verified state into the session.
        assertTrue(AppSession.getInstance().isEmailVerified());

        mHelper.requestChangeUsername(new ChangeUsernameModel("alice"));
        runServices();
        // The change is reported through the "is_successful" flag of the result bundle.
        assertTrue(((Bundle) result("action_change_username")[1]).getBoolean("is_successful"));
        mHelper.startLogin(new UserLoginModel("alice", EncryptionUtils.sha256Hex(PASSWORD)));
        runServices();
        // A login under the new username is accepted with the same password hash.
        assertEquals(200, result("action_login")[0]);
    }

    /** Runs what the main thread is given, until the condition holds. */
    private static void awaitMain(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 seconds, idling the main looper each round; the
        // check after the loop fails with the given description if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Types into the two-factor dialog and taps its positive button. */
    private static void answer(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edittext_prompt)).setText(text);
        // Typing alone does nothing; the positive button sends what is in the prompt.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void loginAsksForTheCodeWhenTwoFactorIsOn() throws Exception {
        register();
        logIn(null);
        // turned on from the profile: the phone, a wrong code, the right one
        SshNavigationDrawerActivity main = Launcher.start();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        View status = Launcher.shown(main).getView().findViewById(R.id.user_2fa_status);
        // Tapping the two-factor status opens the dialog that turns it on.
        status.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button is pressed once before anything is typed, which moves the dialog on
        // to the phone prompt.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // a paste without digits leaves only the "+"
        EditText prompt = (EditText) dialog.findViewById(R.id.edittext_prompt);
        prompt.setText("abc");
        // The prompt filters its text, so "abc" leaves only the "+" it starts with.
        assertEquals("+", prompt.getText().toString());
        answer(dialog, "+15551234567");
        TextView title = (TextView) dialog.findViewById(R.id.message_title);
        // After the phone is accepted, the dialog's title switches to the code step.
        awaitMain("code step", () -> mApp.getString(R.string.two_factor_dialog_auth_token).equals(title.getText().toString()));
        answer(dialog, "0000000");
        // A wrong code keeps the dialog open and sets an error on the prompt.
        awaitMain("wrong code", () -> prompt.getError() != null);
        answer(dialog, mServer.twoFactorCode(EMAIL));
        // Two-factor is on once the "settings_two_factor_enabled" preference is true.
        awaitMain("on", () -> mPreferences.getBoolean("settings_two_factor_enabled", false));

        mHelper.startLogin(new UserLoginModel(EMAIL, EncryptionUtils.sha256Hex(PASSWORD)));
        runServices();
        // 487 is the code the server answers with when a two-factor code is needed.
        assertEquals(487, result("action_login")[0]);
        UserLoginErrorModel error = new Gson().fromJson(((Bundle) result("action_login")[1]).getString("bundle_error_body"), UserLoginErrorModel.class);
        // The error body, kept as JSON in the bundle, says the code is required.
        assertTrue(error.isAuthiCodeRequired());

        UserLoginModel withCode = new UserLoginModel(EMAIL, EncryptionUtils.sha256Hex(PASSWORD));
        // Picks a token sure to differ from the current code: if the code is "1234567" it sends
        // "7654321", otherwise "1234567".
        withCode.setAuthyToken("1234567".equals(mServer.twoFactorCode(EMAIL)) ? "7654321" : "1234567");
        mHelper.startLogin(withCode);
        runServices();
        error = new Gson().fromJson(((Bundle) result("action_login")[1]).getString("bundle_error_body"), UserLoginErrorModel.class);
        assertTrue(error.isAuthyCode());
        // A wrong code gives the "Invalid token." error text.
        assertEquals("Invalid token.", error.getAuthyError());

        // With the current code the login succeeds and the keys are derived again.
        logIn(mServer.twoFactorCode(EMAIL));
        assertEquals(200, result("action_login")[0]);

        // Disabling two-factor is called straight through the REST interface with the current
        // code; after it a login needs no code.
        assertEquals(200, RetrofitHelper.getRestInterfacev3().disable2fa(new AuthyToken(mServer.twoFactorCode(EMAIL))).execute().code());
        logIn(null);
        assertEquals(200, result("action_login")[0]);
    }

    @Test
    public void aLoginTheServerCannotAnswerClosesItsProgressDialog() throws Exception {
        register();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(mApp, LoginActivity.class).setAction("sa_action_login")).setup().get();
        View form = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ((EditText) form.findViewById(R.id.editTextLogin)).setText(EMAIL);
        ((EditText) form.findViewById(R.id.editTextPassword)).setText(PASSWORD);
        // the server's address now points at a closed local port, so the request is refused
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("sync.base.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        // Clicking the menu item starts the login request and shows a progress dialog.
        shadowOf(activity).clickMenuItem(R.id.login);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        runServices();
        // After the refused request runs, the progress dialog is closed rather than left open.
        assertFalse(progress.isShowing());
        // once the server is back, the same screen logs in
        System.setProperty("sync.base.url", mServer.getBaseUrl());
        // The same screen logs in once the property points at the server again.
        shadowOf(activity).clickMenuItem(R.id.login);
        runServices();
        assertEquals(200, result("action_login")[0]);
    }

    @Test
    public void aChangeToAnObjectDeletedElsewhereIsAMergeIssue() throws Exception {
        AppComponent component = AppComponent.getInstance();
        register();
        logIn(null);
        // A valid subscription makes syncs run for this account.
        mServer.setSubscription(EMAIL, new Date(System.currentTimeMillis() + 3600 * 1000));
        mHelper.startFullSync();
        runServices();
        long identityId = component.getIdentityApiAdapter().postItem(new IdentityDBModel("root", "secret", "Main", true));
        long snippetId = component.getSnippetApiAdapter().postItem(new SnippetDBModel("Disk", "df -h"));
        long hostId = component.getHostsApiAdapter().postItem(new HostDBModel("example.org", "Example",
                OsIconProvider.OsModelType.none, null, null, null, null, null, null, 0, false));
        mHelper.startFullSync();
        // After this sync each of the three objects has a server id, which the second device uses
        // to delete them.
        runServices();
        IdentityDBModel identity = component.getIdentityDBAdapter().getItemByLocalId(identityId);
        SnippetDBModel snippet = component.getSnippetDBAdapter().getItemByLocalId(snippetId);
        HostDBModel host = component.getHostDBAdapter().getItemByLocalId(hostId);

        JsonObject login = new JsonObject();
        login.addProperty("username", EMAIL);
        login.addProperty("password", EncryptionUtils.sha256Hex(PASSWORD));
        String token = secondDevice("POST", "api/v3/login/", login, null).get("token").getAsString();
        // The change to the identity is made after the second device has deleted it; the
        // merge-issue dialog then drops the local copy.
        changeOfADeletedObject(token, "sshidentity_set", identity.getIdOnServer(),
                () -> component.getIdentityApiAdapter().putItem(identity), "Main");
        // The local identity is gone after the merge issue was resolved.
        assertNull(component.getIdentityDBAdapter().getItemByLocalId(identityId));
        changeOfADeletedObject(token, "snippet_set", snippet.getIdOnServer(),
                () -> component.getSnippetApiAdapter().putItem(snippet), "Disk");
        assertNull(component.getSnippetDBAdapter().getItemByLocalId(snippetId));
        // The host's refusal is kept so the same issue can be shown once more below.
        BulkBadRequest hostIssue = changeOfADeletedObject(token, "host_set", host.getIdOnServer(),
                () -> component.getHostsApiAdapter().putItem(host), "Example");
        assertNull(component.getHostDBAdapter().getItemByLocalId(hostId));
        // the same issue once more, now that no host here has its server id, still shows
        new MergeIssueDialog(Robolectric.buildActivity(Activity.class).setup().get()).showMergeIssue(hostIssue, mHelper);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    /**
     * The second device deletes the object, a change of it here is refused, and the merge issue
     * dialog, which names it, drops the local copy and syncs again. Gives back the refusal.
     */
    private BulkBadRequest changeOfADeletedObject(String token, String set, long remoteId, Runnable change, String title)
            throws Exception {
        JsonObject deletes = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(remoteId);
        // The delete payload maps the set's name to a list holding the one server id, for example
        // {"host_set": [id]}.
        deletes.add(set, ids);
        JsonObject bulk = new JsonObject();
        // Deletes go under "delete_sets" in a bulk request.
        bulk.add("delete_sets", deletes);
        secondDevice("POST", "api/v3/terminal/bulk/", bulk, token);

        // The change is queued locally before the sync, so the sync sends an update for an object
        // the server no longer has.
        change.run();
        mHelper.startFullSync();
        runServices();
        // The server answers the sync with 400, and the result carries the object's type and
        // server id.
        assertEquals(400, result("action_full_sync")[0]);
        BulkBadRequest badRequest = ((Bundle) result("action_full_sync")[1]).getParcelable("bad_request_error_model");
        assertEquals(set, badRequest.getObjectType());
        assertEquals(Long.valueOf(remoteId), badRequest.getRemoteId());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new MergeIssueDialog(activity).showMergeIssue(badRequest, mHelper);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's message must contain the object's title; the message itself is the failure
        // text.
        assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().contains(title));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posted, which queues the next sync.
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        // The sync after the dialog succeeds, since the conflicting object is gone.
        assertEquals(200, result("action_full_sync")[0]);
        return badRequest;
    }

    @Test
    public void changedPasswordReencryptsTheAccountsSecrets() throws Exception {
        AppComponent component = AppComponent.getInstance();
        register();
        logIn(null);
        mServer.setSubscription(EMAIL, new Date(System.currentTimeMillis() + 3600 * 1000));
        mHelper.startFullSync();
        runServices();
        component.getIdentityApiAdapter().postItem(new IdentityDBModel("root", "secret", "Main", true));
        mHelper.startFullSync();
        runServices();

        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The form's fields are found by position: 0 is the current password, 1 and 2 the new one
        // and its repeat, 3 the button.
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        EditText current = (EditText) form.getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("new password");
        ((EditText) form.getChildAt(2)).setText("new password");
        current.setText("wrong");
        form.getChildAt(3).performClick();
        // A wrong current password sets an error and does not start the change.
        assertNotNull(current.getError());

        current.setText(PASSWORD);
        form.getChildAt(3).performClick();
        // Services are run each round because the change queues requests as it proceeds; up to 500
        // rounds of 10 ms until the activity finishes.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            runServices();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // The stored hash now belongs to the new password.
        assertEquals(EncryptionUtils.sha256Hex("new password"), mPreferences.getString("master_password_hash", ""));

        JsonObject login = new JsonObject();
        login.addProperty("username", EMAIL);
        login.addProperty("password", EncryptionUtils.sha256Hex(PASSWORD));
        // The old password no longer logs in, so the reply has no token.
        assertFalse(secondDevice("POST", "api/v3/login/", login, null).has("token"));
        login.addProperty("password", EncryptionUtils.sha256Hex("new password"));
        String token = secondDevice("POST", "api/v3/login/", login, null).get("token").getAsString();
        JsonObject identity = secondDevice("GET", "api/v3/terminal/bulk/", null, token)
                .getAsJsonArray("sshidentity_set").get(0).getAsJsonObject();
        // A new encryptor decrypts the identity's password after the change, so it was encrypted
        // again with the new keys.
        assertEquals("secret", new BugReportingEncryptor().decryptValue(identity.get("password").getAsString()));
    }

    @Test
    public void everyKindGoesUpAndComesBackToAnEmptyStoreWithItsLinks() throws Exception {
        AppComponent component = AppComponent.getInstance();
        register();
        logIn(null);
        mServer.setSubscription(EMAIL, new Date(System.currentTimeMillis() + 3600 * 1000));
        mHelper.startFullSync();
        runServices();

        // Stored as the editors store them.
        long keyId = component.getSshKeyApiAdapter().postItem(new SshKeyDBModel("Deploy", "", "PRIVATE", "ssh-ed25519 AAAA"));
        // Each object below links to earlier ones by local id: identity to key, proxy to identity,
        // config to identity and proxy, group to configs, host to group.
        long identityId = component.getIdentityApiAdapter().postItem(new IdentityDBModel("root", "secret", "Main", keyId, true));
        ProxyDBModel proxy = new ProxyDBModel("http", "proxy.example.org", 3128);
        proxy.setIdentityId(identityId);
        long proxyId = component.getProxyApiAdapter().postItem(proxy);
        SshRemoteConfigDBModel sshConfig = new SshRemoteConfigDBModel();
        sshConfig.setPort(2222);
        sshConfig.setIdentityId(identityId);
        sshConfig.setProxyId(proxyId);
        long sshConfigId = component.getSshConfigApiAdapter().postItem(sshConfig);
        TelnetRemoteConfigDBModel telnetConfig = new TelnetRemoteConfigDBModel();
        telnetConfig.setPort(2323);
        long telnetConfigId = component.getTelnetConfigApiAdapter().postItem(telnetConfig);
        GroupDBModel group = new GroupDBModel("Servers");
        group.setSshConfigId(sshConfigId);
        group.setTelnetConfigId(telnetConfigId);
        long groupId = component.getGroupApiAdapter().postItem(group);
        long hostId = component.getHostsApiAdapter().postItem(new HostDBModel("jump.example.org", "Jump",
                OsIconProvider.OsModelType.none, null, null, null, groupId, null, null, 0, false));
        long tagId = component.getTagApiAdapter().postItem(new TagDBModel("prod"));
        component.getTagHostApiAdapter().postItem(new TagHostDBModel(tagId, hostId));
        RuleDBModel rule = new RuleDBModel(hostId, "Local Rule", "127.0.0.1", 8080, "localhost", 80);
        // The rule is added through the plain DB adapter with status 1 set by hand; the pfrule_set
        // check below shows it was sent.
        rule.setStatus(1);
        component.getPFRulesDBAdapter().add(rule);
        component.getKnownHostsApiAdapter().postItem(new KnownHostsDBModel("jump.example.org", "ssh-ed25519 BBBB"));
        // The chain links the ssh config to a list holding the one host.
        ChainHostsPersister.saveChainHosts(new ChainingHost(sshConfigId,
                Collections.singletonList(component.getHostDBAdapter().getApplicationModel(hostId))));
        mHelper.startFullSync();
        runServices();
        // One sync sends every kind at once, and the server accepts it.
        assertEquals(200, result("action_full_sync")[0]);

        // The second device gets every kind, each pointing at the others by server id.
        JsonObject login = new JsonObject();
        login.addProperty("username", EMAIL);
        login.addProperty("password", EncryptionUtils.sha256Hex(PASSWORD));
        String token = secondDevice("POST", "api/v3/login/", login, null).get("token").getAsString();
        JsonObject all = secondDevice("GET", "api/v3/terminal/bulk/", null, token);
        long key = single(all, "sshkeycrypt_set").get("id").getAsLong();
        JsonObject identity = single(all, "sshidentity_set");
        // On the server the links use server ids: the identity's ssh_key equals the key's id.
        assertEquals(key, identity.get("ssh_key").getAsLong());
        JsonObject proxyJson = single(all, "proxycommand_set");
        assertEquals(identity.get("id"), proxyJson.get("identity"));
        JsonObject sshJson = single(all, "sshconfig_set");
        assertEquals(identity.get("id"), sshJson.get("identity"));
        assertEquals(proxyJson.get("id"), sshJson.get("proxycommand"));
        JsonObject groupJson = single(all, "group_set");
        assertEquals(sshJson.get("id"), groupJson.get("ssh_config"));
        assertEquals(single(all, "telnetconfig_set").get("id"), groupJson.get("telnet_config"));
        JsonObject hostJson = single(all, "host_set");
        assertEquals(groupJson.get("id"), hostJson.get("group"));
        JsonObject tagHost = single(all, "taghost_set");
        assertEquals(single(all, "tag_set").get("id"), tagHost.get("tag"));
        assertEquals(hostJson.get("id"), tagHost.get("host"));
        assertEquals(hostJson.get("id"), single(all, "pfrule_set").get("host"));
        JsonObject chain = single(all, "chainhost_set");
        assertEquals(sshJson.get("id"), chain.get("ssh_config"));
        // The chain's hosts are a JSON array of host server ids, for example "[12]" for a host
        // with id 12.
        assertEquals("[" + hostJson.get("id") + "]", chain.get("hosts_chain").toString());
        // The known host's name is encrypted on the server and decrypts to the plain name.
        assertEquals("jump.example.org", new BugReportingEncryptor().decryptValue(
                single(all, "knownhost_set").get("hostname").getAsString()));

        // Reloaded as the app reloads all data: the tables are emptied and filled from the server.
        mHelper.reloadAllData(false);
        runServices();
        assertEquals(200, result("action_reload_all_data")[0]);
        SshKeyDBModel localKey = component.getSshKeyDBAdapter().getItemList(null).get(0);
        IdentityDBModel localIdentity = component.getIdentityDBAdapter().getItemList(null).get(0);
        // Links come back as local ids, mapped from the server ids in the received objects.
        assertEquals(Long.valueOf(localKey.getIdInDatabase()), localIdentity.getSshKeyId());
        assertEquals(1, component.getProxyDBAdapter().getItemCount(null));
        ProxyDBModel localProxy = component.getProxyDBAdapter().getItemList(null).get(0);
        assertEquals(Long.valueOf(localIdentity.getIdInDatabase()), localProxy.getIdentityId());
        SshRemoteConfigDBModel localSsh = component.getSshConfigDBAdapter().getItemList(null).get(0);
        assertEquals(Long.valueOf(localIdentity.getIdInDatabase()), localSsh.getIdentityId());
        assertEquals(Long.valueOf(localProxy.getIdInDatabase()), localSsh.getProxyId());
        // The port survives the round trip as a value, not a link.
        assertEquals(Integer.valueOf(2222), localSsh.getPort());
        GroupDBModel localGroup = component.getGroupDBAdapter().getItemList(null).get(0);
        assertEquals(Long.valueOf(localSsh.getIdInDatabase()), localGroup.getSshConfigId());
        assertEquals(Long.valueOf(component.getTelnetConfigDBAdapter().getItemList(null).get(0).getIdInDatabase()),
                localGroup.getTelnetConfigId());
        HostDBModel localHost = component.getHostDBAdapter().getItemList(null).get(0);
        assertEquals(Long.valueOf(localGroup.getIdInDatabase()), localHost.getGroupId());
        TagHostDBModel localTagHost = component.getTagHostDBAdapter().getItemList(null).get(0);
        assertEquals(component.getTagDBAdapter().getItemList(null).get(0).getIdInDatabase(), localTagHost.getTagId());
        assertEquals(localHost.getIdInDatabase(), localTagHost.getHostId());
        assertEquals(localHost.getIdInDatabase(), component.getPFRulesDBAdapter().getItemList(null).get(0).getHostId());
        List<ChainHostsDBModel> chains = component.getChainHostsDBAdapter().getItemList(null);
        assertEquals(1, chains.size());
        assertEquals(localSsh.getIdInDatabase(), chains.get(0).getSshConfigId());
        // Chained hosts are stored locally as local ids each followed by a space, for example "5 "
        // for host 5.
        assertEquals(localHost.getIdInDatabase() + " ", chains.get(0).getChainigHosts());
        assertEquals("jump.example.org", component.getKnownHostsDBAdapter().getItemList(null).get(0).getHostname());

        // The chain saved again on the reloaded device, whose local ids are new, keeps its links.
        ChainHostsPersister.saveChainHosts(new ChainingHost(localSsh.getIdInDatabase(),
                Collections.singletonList(component.getHostDBAdapter().getApplicationModel(localHost.getIdInDatabase()))));
        mHelper.startFullSync();
        runServices();
        assertEquals(200, result("action_full_sync")[0]);
        JsonObject sent = single(secondDevice("GET", "api/v3/terminal/bulk/", null, token), "chainhost_set");
        assertEquals(chain.get("ssh_config"), sent.get("ssh_config"));
        // The server gets the same server ids as before, so the new local ids were mapped back
        // correctly.
        assertEquals(chain.get("hosts_chain"), sent.get("hosts_chain"));

        // The chain deleted by the second device is gone here after the next sync.
        JsonObject deletes = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(sent.get("id"));
        // The chain is deleted on the server by its server id.
        deletes.add("chainhost_set", ids);
        JsonObject bulk = new JsonObject();
        bulk.add("delete_sets", deletes);
        secondDevice("POST", "api/v3/terminal/bulk/", bulk, token);
        mHelper.startFullSync();
        runServices();
        assertEquals(200, result("action_full_sync")[0]);
        // After the next sync no chain is left locally.
        assertEquals(0, component.getChainHostsDBAdapter().getItemCount(null));
    }
}
