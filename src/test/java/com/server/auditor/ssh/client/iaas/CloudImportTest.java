/*
 * Tests the cloud import flow against local HTTP servers for sync, EC2 and droplets, whose base
 * URLs reach the app through system properties. Each test first creates an account and grants it a
 * subscription on the sync server. It then logs in through the app's sync services, which
 * runServices executes synchronously, and derives the account's keys until the session reports pro
 * mode. openImport, field, next and importAll then drive the profile's import screen: credentials
 * are entered, the host chooser is awaited, and every instance is selected and saved. The tests
 * then inspect the stored hosts, their group and their tag links.
 */
package com.server.auditor.ssh.client.iaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.encryption.EncryptionUtils;
import com.server.auditor.ssh.client.encryption.KeyLoader;
import com.server.auditor.ssh.client.encryption.KeyStorage;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileFragment;
import com.server.auditor.ssh.client.iaas.aws.AwsHostChooserFragment;
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity;
import com.server.auditor.ssh.client.iaas.base.fragments.CloudHostChooserFragment;
import com.server.auditor.ssh.client.iaas.base.fragments.CloudImportFragment;
import com.server.auditor.ssh.client.iaas.digitalocean.DigitalOceanHostChooserFragment;
import com.server.auditor.ssh.client.keystore.handlers.KeyStorageDispatcher;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.HistorySyncService;
import com.server.auditor.ssh.client.synchronization.SyncIntentService;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserLoginModel;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudapi.DropletApiServer;
import cloudapi.Ec2ApiServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import syncserver.SyncServer;

/**
 * The profile screen of a premium account imports cloud servers: the instances chosen become SSH
 * hosts in the chosen group with the chosen tags.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudImportTest {

    /**
     * Credentials of the account that logInAsPremiumUser registers, logs into and derives keys
     * from.
     */
    private static final String EMAIL = "carol@example.org";
    private static final String PASSWORD = "cloud passw0rd";

    private SyncServer mSyncServer;
    private Ec2ApiServer mEc2;
    private DropletApiServer mDroplets;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Servers are started before their base URLs are read and published as properties, so the
        // app's first request already targets them.
        mSyncServer = new SyncServer(0);
        mSyncServer.start();
        System.setProperty("sync.base.url", mSyncServer.getBaseUrl());
        // The EC2 server only accepts requests signed with this key id and secret, which the test
        // later types into the import form.
        mEc2 = new Ec2ApiServer("AKIDEXAMPLE", "wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY");
        mEc2.start();
        System.setProperty("aws.ec2.base.url", mEc2.getBaseUrl());
        // The droplet server only accepts this token, which everyPageOfDropletsIsImported enters
        // into the form.
        mDroplets = new DropletApiServer("do-token-1");
        mDroplets.start();
        System.setProperty("digitalocean.base.url", mDroplets.getBaseUrl());
    }

    @After
    public void tearDown() {
        mSyncServer.stop();
        mEc2.stop();
        mDroplets.stop();
        // Properties are cleared so a later test in the same JVM does not inherit URLs of stopped
        // servers.
        System.clearProperty("sync.base.url");
        System.clearProperty("aws.ec2.base.url");
        System.clearProperty("digitalocean.base.url");
    }

    /**
     * Runs every queued started service inline on the test thread until none remain.
     * IntentService.onHandleIntent is protected, so it is called through reflection.
     */
    private void runServices() throws Exception {
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            // Started intents with no component are skipped, and so are those for any service
            // other than the two handled below.
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            if (name.equals(HistorySyncService.class.getName())) {
                onHandleIntent.invoke(Robolectric.setupService(HistorySyncService.class), intent);
            } else if (name.equals(SyncIntentService.class.getName())) {
                onHandleIntent.invoke(Robolectric.setupService(SyncIntentService.class), intent);
            }
            // Idling delivers results posted to the main looper, and those results may queue more
            // services, which the loop then picks up.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An account that the account server's stand-in gives a subscription (the test's own call). */
    private void logInAsPremiumUser() throws Exception {
        // The SHA-256 hex of the password serves as the password both when registering and when
        // logging in.
        String hash = EncryptionUtils.sha256Hex(PASSWORD);
        new OkHttpClient().newCall(new Request.Builder().url(mSyncServer.getBaseUrl() + "api/v2/user/")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"email\":\"" + EMAIL
                        + "\",\"password\":\"" + hash + "\",\"password_confirm\":\"" + hash + "\"}"))
                .build()).execute().close();
        // 30 days is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which is beyond int range
        // (2,147,483,647), so the 30L literal keeps the product in long arithmetic.
        mSyncServer.setSubscription(EMAIL, new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));

        SharedPreferences preferences = AppComponent.getInstance().getPreferences();
        final List<Bundle> results = new ArrayList<>();
        // Collects the data bundle of every sync result, so the login's API key can be found after
        // runServices returns.
        AppComponent.getInstance().getSyncServiceHelper().addListener((code, data) -> results.add(data));
        AppComponent.getInstance().getSyncServiceHelper().startLogin(new UserLoginModel(EMAIL, hash));
        runServices();
        ApiKey apiKey = null;
        // If several bundles carry an API key, the last one wins.
        for (Bundle data : results) {
            if (data.getParcelable("bundle_api_key") != null) {
                apiKey = data.getParcelable("bundle_api_key");
            }
        }
        assertNotNull(apiKey);
        apiKey.setUsername(EMAIL);
        apiKey.saveToPreferences(preferences.edit()).commit();
        KeyStorage keyStorage = new KeyStorage(preferences);
        KeyLoader encryptionLoader = new KeyLoader();
        KeyLoader hmacLoader = new KeyLoader();
        // Each loader reports to a dispatcher that writes its key type into the same KeyStorage,
        // so hasKeys can only become true once both derivations have finished.
        encryptionLoader.setListener(new KeyStorageDispatcher(KeyStorage.KeyType.ENCRIPTION, keyStorage, null));
        hmacLoader.setListener(new KeyStorageDispatcher(KeyStorage.KeyType.HMAC, keyStorage, null));
        encryptionLoader.loadEncryptionKeyAsync(PASSWORD);
        hmacLoader.loadHmacKeyAsync(PASSWORD);
        // Waits at most 500 × 10 ms = 5 s, idling the looper so the loaders' results are
        // delivered.
        for (int i = 0; i < 500 && !keyStorage.hasKeys(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The session is loaded only after the API key and both keys are in preferences, then the
        // profile is fetched so the subscription set above can switch on pro mode.
        AppSession.getInstance().loadFromPreferences(preferences);
        AppComponent.getInstance().getSyncServiceHelper().getUserProfile();
        runServices();
        assertTrue(AppSession.getInstance().isProMode());
    }

    /** Opens the profile from the drawer's header and taps the import entry of the provider. */
    private CloudServersActivity openImport(int entryId) {
        // Starts the drawer activity and clicks the drawer's header to open the profile.
        SshNavigationDrawerActivity main = Launcher.start();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        Fragment profile = Launcher.shown(main);
        assertTrue(String.valueOf(profile), profile instanceof UserProfileFragment);
        // Earlier starts are drained, so the intent read next belongs to the import entry.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Earlier starts are not part of this test.
        }
        profile.getView().findViewById(entryId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudServersActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so it receives the same extras the
        // profile sent.
        return Robolectric.buildActivity(CloudServersActivity.class, intent).setup().get();
    }

    private static Fragment shown(CloudServersActivity activity) {
        // The looper is idled first, so pending fragment transactions are committed before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Returns the form child at the given position. The form is the parent of the group editor, so
     * index 0 is the first credential field and index 1 the second.
     */
    private static EditText field(Fragment importer, int index) {
        ViewGroup form = (ViewGroup) importer.getView().findViewById(R.id.parent_group_editor_layout).getParent();
        return (EditText) form.getChildAt(index);
    }

    /** Taps "next" and waits for the provider's answer. */
    private static Fragment next(CloudServersActivity activity, Fragment importer, Class<?> chooserClass)
            throws InterruptedException {
        // The menu item is passed straight to the fragment, with no action bar involved.
        importer.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        Fragment shown = shown(activity);
        // Stops after 5 s, once the chooser is shown, or once any toast appears, because a toast
        // means the provider refused. The caller then checks which of these happened.
        for (int i = 0; i < 500 && !chooserClass.isInstance(shown) && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shown = shown(activity);
        }
        return shown;
    }

    private static void importAll(CloudServersActivity activity, CloudHostChooserFragment<?> chooser) {
        // A null action mode is passed; select_all marks every instance, and save must finish the
        // activity with RESULT_OK.
        chooser.onActionItemClicked(null, new RoboMenuItem(R.id.select_all));
        chooser.onActionItemClicked(null, new RoboMenuItem(R.id.save));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void awsInstancesBecomeHostsInTheChosenGroupWithTheChosenTags() throws Exception {
        Map<String, String> tags = new HashMap<>();
        tags.put("Name", "web-1");
        tags.put("env", "prod");
        // Three instances: one with an address and a Name tag, one with no address at all, and one
        // with an address but no tags.
        mEc2.addInstance("i-0a1", "203.0.113.10", "ec2-203-0-113-10.compute.example", tags);
        mEc2.addInstance("i-0a2", "", "", Collections.<String, String>emptyMap());
        mEc2.addInstance("i-0a3", "203.0.113.12", "", Collections.<String, String>emptyMap());
        logInAsPremiumUser();
        GroupDBModel group = new GroupDBModel("Cloud");
        group.setIdInDatabase(AppComponent.getInstance().getGroupDBAdapter().add(group));

        CloudServersActivity activity = openImport(R.id.importAWSLinLay);
        Fragment importer = shown(activity);
        assertTrue(String.valueOf(importer), importer instanceof CloudImportFragment);
        ((ParentGroupEditorLayout) importer.getView().findViewById(R.id.parent_group_editor_layout)).setParentGroup(group);
        List<TagDBModel> chosenTags = new ArrayList<>();
        chosenTags.add(new TagDBModel("imported"));
        ((TagsEditorLayout) importer.getView().findViewById(R.id.tags_editor_layout)).setTags(chosenTags);

        // A wrong secret key: the signature is refused and the screen says so.
        field(importer, 0).setText("AKIDEXAMPLE");
        field(importer, 1).setText("not the secret");
        // The importer is still shown here because next returned early on the error toast rather
        // than after 5 s.
        Fragment shown = next(activity, importer, AwsHostChooserFragment.class);
        assertTrue(String.valueOf(shown), shown instanceof CloudImportFragment);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("401"));
        // Without this reset, the next call to next would stop at once on the old toast.
        ShadowToast.reset();

        field(importer, 1).setText("wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY");
        shown = next(activity, importer, AwsHostChooserFragment.class);
        assertTrue(String.valueOf(shown), shown instanceof AwsHostChooserFragment);
        importAll(activity, (CloudHostChooserFragment<?>) shown);

        List<HostDBModel> hosts = AppComponent.getInstance().getHostDBAdapter().getItemListWhichNotDeleted();
        // Two hosts, because the instance with neither an address nor a DNS name does not become a
        // host.
        assertEquals(2, hosts.size());
        Map<String, HostDBModel> byAddress = new HashMap<>();
        for (HostDBModel host : hosts) {
            byAddress.put(host.getAddress(), host);
            assertEquals(Long.valueOf(group.getIdInDatabase()), host.getGroupId());
            List<TagHostDBModel> links = AppComponent.getInstance().getTagHostDBAdapter()
                    .getItemList("host_id=" + host.getIdInDatabase());
            assertEquals(1, links.size());
            assertEquals("imported", AppComponent.getInstance().getTagDBAdapter()
                    .getItemByLocalId(links.get(0).getTagId()).getTitle());
        }
        // Titles come from the Name tag when present; otherwise the instance id is used, as for
        // i-0a3.
        assertEquals("web-1", byAddress.get("203.0.113.10").getTitle());
        assertEquals("i-0a3", byAddress.get("203.0.113.12").getTitle());
    }

    @Test
    public void everyPageOfDropletsIsImported() throws Exception {
        // i % 250 keeps the last octet in range, and for i from 1 to 201 it equals i (201 % 250 =
        // 201), so every droplet has its own address.
        for (int i = 1; i <= 201; i++) {
            mDroplets.addDroplet(i, "droplet-" + i, "198.51.100." + (i % 250), Collections.singletonList("do"));
        }
        logInAsPremiumUser();
        CloudServersActivity activity = openImport(R.id.importDigitalOceanLinLay);
        Fragment importer = shown(activity);
        field(importer, 0).setText("do-token-1");
        Fragment shown = next(activity, importer, DigitalOceanHostChooserFragment.class);
        assertTrue(String.valueOf(shown), shown instanceof DigitalOceanHostChooserFragment);
        importAll(activity, (CloudHostChooserFragment<?>) shown);
        // All 201 droplets must be stored, so every page the server returns has to be fetched.
        assertEquals(201, AppComponent.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().size());
    }
}
