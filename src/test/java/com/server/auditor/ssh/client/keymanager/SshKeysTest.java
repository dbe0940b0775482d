/*
 * Exercises the keychain screens of SshNavigationDrawerActivity: generating, pasting, importing,
 * editing, deleting and emailing SSH keys. Robolectric records started activities instead of
 * launching them, so each test reads the next started intent and builds the target activity from
 * it by hand; chooser results go back through receiveResult. Key material comes from JSch, and
 * stored keys are read from the SSH key adapter's list of keys not marked deleted. One test
 * connects a TerminalLauncher session to a LoopbackSshd, which tearDown stops.
 */
package com.server.auditor.ssh.client.keymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.identity.IdentityListFragment;
import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.transport.ssh.LoopbackSshd;
import com.valmenex.terminal.transport.ssh.keys.KeyType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

/**
 * SSH keys of the keychain: generated with a chosen type and size, pasted in, or read from a file;
 * a generated Ed25519 key logs in to Debian's sshd.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SshKeysTest {

    /**
     * Temporary directory handed to LoopbackSshd; the test writes sshd/authorized_keys inside it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by the test that starts a server, so tearDown stops a server only when this is not
     * null.
     */
    private LoopbackSshd sshd;

    /**
     * Generates a JSch key pair of the given JSch type constant and size. It returns the private
     * key as writePrivateKey writes it, decoded with the platform default charset.
     */
    private static String privateKeyText(int type, int size) throws Exception {
        KeyPair pair = KeyPair.genKeyPair(new JSch(), type, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pair.writePrivateKey(out);
        return out.toString();
    }

    /**
     * Calls the latest popup menu's click listener directly with the item of the given id; callers
     * pass a KeyType ordinal or a key size such as 384 as that id. If no item has the id, findItem
     * returns null and null reaches the listener.
     */
    private static void pickFromPopup(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    /**
     * Only keys not marked deleted are counted, so a deletion shows as a shorter list.
     */
    private static List<SshKeyDBModel> storedKeys() {
        return AppComponent.getInstance().getSshKeyDBAdapter().getItemListWhichNotDeleted();
    }

    @After
    public void tearDown() throws Exception {
        SessionManager.getInstance().onUserLoggedIn();
        if (sshd != null) {
            sshd.stop();
        }
    }

    /** Opens the key generator from the keychain and gives the key its label and type. */
    private static SshKeyGenActivity openGenerator(SshNavigationDrawerActivity activity, String label, KeyType type) {
        Launcher.openSection(activity, R.id.keychains_nav_item);
        Launcher.clickFabMenuButton(activity, R.string.generate_new_ssh_key);
        // The generator is built from the recorded intent, so it receives exactly what the
        // keychain screen sent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SshKeyGenActivity.class.getName(), started.getComponent().getClassName());

        SshKeyGenActivity generator = Robolectric.buildActivity(SshKeyGenActivity.class, started).setup().get();
        ((EditText) generator.findViewById(R.id.key_name_edit_text)).setText(label);
        generator.findViewById(R.id.key_type_text_view).performClick();
        // The popup's item ids are taken to match KeyType ordinals.
        pickFromPopup(type.ordinal());
        return generator;
    }

    private static void save(SshKeyGenActivity generator) throws InterruptedException {
        shadowOf(generator).clickMenuItem(R.id.save_key);
        // Key generation may complete after the click, so the loop idles and sleeps up to 1000
        // times 10 ms, about 10 seconds, until the activity finishes; the assertion fails the test
        // if it never does.
        for (int i = 0; i < 1000 && !generator.isFinishing(); i++) {
            Thread.sleep(10);
            Launcher.idle();
        }
        assertTrue(generator.isFinishing());
    }

    @Test
    public void generatesAKeyOfTheChosenTypeAndSizeAndShowsIt() throws Exception {
        SshNavigationDrawerActivity activity = Launcher.start();
        SshKeyGenActivity generator = openGenerator(activity, "deploy", KeyType.ECDSA);
        generator.findViewById(R.id.key_size_text_view).performClick();
        // 384 picks the key size, so the stored public key must start with ecdsa-sha2-nistp384.
        pickFromPopup(384);
        save(generator);

        List<SshKeyDBModel> keys = storedKeys();
        assertEquals(1, keys.size());
        assertEquals("deploy", keys.get(0).getLabel());
        assertTrue(keys.get(0).getPublicKey(), keys.get(0).getPublicKey().startsWith("ecdsa-sha2-nistp384 "));
        // Idling lets the list update before the label of its first row is read.
        Launcher.idle();
        IdentityListFragment list = (IdentityListFragment) Launcher.shown(activity);
        assertEquals("deploy", ((SshKeyInfo) list.getAdapter().getItem(0)).getLabel());
    }

    @Test
    public void aGeneratedEd25519KeyLogsInToSshd() throws Exception {
        SshNavigationDrawerActivity activity = Launcher.start();
        save(openGenerator(activity, "ed", KeyType.ED25519));
        SshKeyDBModel key = storedKeys().get(0);
        assertTrue(key.getPublicKey(), key.getPublicKey().startsWith("ssh-ed25519 "));

        sshd = new LoopbackSshd(folder, "127.0.0.1");
        Files.write(new File(folder.getRoot(), "sshd/authorized_keys").toPath(), key.getPublicKey().getBytes());
        SshProperties ssh = new SshProperties();
        ssh.setPort(sshd.port);
        // The login user is the JVM's user.name, and the identity carries the stored key rather
        // than a password.
        ssh.setIdentity(new Identity(System.getProperty("user.name"), null, key, false));
        TerminalLauncher.connect(activity, new Host("127.0.0.1", "ed", ssh));

        // One-element array that holds the terminal intent once it is seen.
        Intent[] opened = new Intent[1];
        // Up to 1200 rounds of 25 ms, about 30 seconds, each taking one started intent. A
        // TerminalActivity intent ends the wait, and a yes/no prompt is answered with its positive
        // button. A success notice is shown and the main looper advanced by one second. Any other
        // intent is dropped.
        for (int i = 0; i < 1200 && opened[0] == null; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && TerminalActivity.class.getName().equals(intent.getComponent().getClassName())) {
                opened[0] = intent;
            } else if (intent != null && "action_prompt_yes_no".equals(intent.getAction())) {
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                Launcher.idle();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (intent != null && "action_success".equals(intent.getAction())) {
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            Launcher.idle();
            Thread.sleep(25);
        }
        assertNotNull("terminal opened", opened[0]);
        // The parameter_history extra gives the session id; -1 is the default if the extra is
        // missing.
        TerminalSession session = SessionManager.getInstance().getTerminalSession(
                opened[0].getIntExtra("parameter_history", -1));
        // The shell expands $((5*5)) to 25, so ed-25 on screen shows the command ran, since the
        // echoed input itself does not contain that text.
        session.write("echo ed-$((5*5))\n");
        // Polls the screen up to 1200 times at 25 ms.
        for (int i = 0; i < 1200 && !Launcher.screen(session).contains("ed-25"); i++) {
            Launcher.idle();
            Thread.sleep(25);
        }
        assertTrue(Launcher.screen(session), Launcher.screen(session).contains("ed-25"));
    }

    @Test
    public void importsAPastedKeyAndAKeyFile() throws Exception {
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.openSection(activity, R.id.keychains_nav_item);
        Launcher.clickFabMenuButton(activity, R.string.paste_new_ssh_key);
        Intent started = shadowOf(activity).getNextStartedActivity();
        SshKeyManagerChangeActivity editor = Robolectric.buildActivity(SshKeyManagerChangeActivity.class, started)
                .setup().get();
        ((EditText) editor.findViewById(R.id.editForTitleOfPublicKey)).setText("pasted");
        ((EditText) editor.findViewById(R.id.editForPrivateKey)).setText(privateKeyText(KeyPair.ECDSA, 256));
        // The pasted text is a fresh ECDSA 256 private key; saving finishes the editor at once,
        // with no polling.
        shadowOf(editor).clickMenuItem(R.id.save_key);
        assertTrue(editor.isFinishing());
        assertEquals("pasted", storedKeys().get(0).getLabel());

        // The key file goes to Robolectric's external storage, which must report mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File keyFile = new File(Environment.getExternalStorageDirectory(), "id_rsa");
        try (FileOutputStream out = new FileOutputStream(keyFile)) {
            out.write(privateKeyText(KeyPair.RSA, 1024).getBytes());
        }
        Launcher.clickFabMenuButton(activity, R.string.import_key);
        // The positive button of the dialog raised by the import item leads to the file chooser,
        // started for result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        Intent chooserIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SshKeyChooserActivity chooser = Robolectric.buildActivity(SshKeyChooserActivity.class, chooserIntent)
                .setup().get();
        ListView files = (ListView) chooser.findViewById(R.id.files_list_view);
        // Clicks the row whose item is the file name id_rsa. The chooser then sets RESULT_OK with
        // a result intent, which is delivered to the activity by hand.
        for (int i = 0; i < files.getCount(); i++) {
            if ("id_rsa".equals(files.getItemAtPosition(i))) {
                files.performItemClick(null, i, i);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(activity).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        Launcher.idle();

        // The activity answers the chooser result by starting the key editor with the import
        // action.
        Intent importIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("import", importIntent.getAction());
        SshKeyManagerChangeActivity importer = Robolectric.buildActivity(SshKeyManagerChangeActivity.class, importIntent)
                .setup().get();
        shadowOf(importer).clickMenuItem(R.id.save_key);
        assertTrue(importer.isFinishing());
        assertEquals(2, storedKeys().size());
        // An imported key is labeled with the file's absolute path, and it is the second stored
        // key.
        assertEquals(keyFile.getAbsolutePath(), storedKeys().get(1).getLabel());
        assertTrue(storedKeys().get(1).getPublicKey().startsWith("ssh-rsa "));

        // a second key under a label in use is saved only once the repeat is confirmed
        Launcher.clickFabMenuButton(activity, R.string.paste_new_ssh_key);
        SshKeyManagerChangeActivity repeat = Robolectric.buildActivity(SshKeyManagerChangeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) repeat.findViewById(R.id.editForTitleOfPublicKey)).setText("pasted");
        ((EditText) repeat.findViewById(R.id.editForPrivateKey)).setText(privateKeyText(KeyPair.ECDSA, 256));
        // The first save under the repeated label stores nothing and shows a dialog; the count
        // rises to 3 only after its positive button.
        shadowOf(repeat).clickMenuItem(R.id.save_key);
        assertEquals(2, storedKeys().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        assertEquals(3, storedKeys().size());
        assertTrue(repeat.isFinishing());
    }

    @Test
    public void editsAKeyFromTheListAndDeletesItAfterTheQuestionAboutItsHost() throws Exception {
        SshNavigationDrawerActivity activity = Launcher.start();
        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.ECDSA, 256);
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // The private key is encrypted with the passphrase "phrase", and the model is stored
        // without a public key.
        pair.writePrivateKey(encrypted, "phrase".getBytes());
        SshKeyDBModel key = new SshKeyDBModel("laptop", null, encrypted.toString(), null);
        long keyId = AppComponent.getInstance().getSshKeyApiAdapter().postItem(key);
        SshProperties ssh = new SshProperties();
        ssh.setIdentity(new Identity("alice", null, key, false));
        // The host uses this key, so deleting the key must ask about this host.
        int hostId = new HostPersister(AppComponent.getInstance().getSyncServiceHelper())
                .saveHost(new Host("db.example.org", "database", ssh));

        Launcher.openSection(activity, R.id.keychains_nav_item);
        IdentityListFragment list = (IdentityListFragment) Launcher.shown(activity);
        Launcher.tap(list, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Tapping a key row starts the editor with the edit action.
        assertEquals("edit", started.getAction());
        SshKeyManagerChangeActivity editor = Robolectric.buildActivity(SshKeyManagerChangeActivity.class, started)
                .setup().get();
        ((EditText) editor.findViewById(R.id.editForTitleOfPublicKey)).setText("work laptop");
        ((EditText) editor.findViewById(R.id.editForPassPhrase)).setText("phrase");
        // The passphrase is typed for the encrypted key and stored along with the new label. The
        // count stays 1, so the edit updates the existing row.
        shadowOf(editor).clickMenuItem(R.id.save_key);
        assertTrue(editor.isFinishing());
        SshKeyDBModel saved = AppComponent.getInstance().getSshKeyDBAdapter().getItemByLocalId(keyId);
        assertEquals("work laptop", saved.getLabel());
        assertEquals("phrase", saved.getPassphrase());
        assertEquals(1, storedKeys().size());

        // The section is reopened so the list reloads and shows the new label.
        Launcher.openSection(activity, R.id.keychains_nav_item);
        list = (IdentityListFragment) Launcher.shown(activity);
        assertEquals("work laptop", ((SshKeyInfo) list.getAdapter().getItem(0)).getLabel());
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.delete);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the host alias "database", and nothing is deleted before its
        // positive button is pressed.
        assertTrue(shadowOf(question).getMessage().toString().contains("database"));
        assertEquals(1, storedKeys().size());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        assertEquals(0, storedKeys().size());
        assertEquals(0, list.getAdapter().getCount());
        // After the deletion the host keeps its username but no longer refers to a key.
        Identity identity = AppComponent.getInstance().getHostDBAdapter().getApplicationModel(hostId)
                .getSshProperties().getIdentity();
        assertEquals("alice", identity.getUsername());
        assertNull(identity.getSshKey());
    }

    @Test
    public void exportViaEmailSharesTheKeysFromPrivateStorageThroughTheFileProvider() throws Exception {
        SshNavigationDrawerActivity activity = Launcher.start();
        // Write permission is granted and external storage is mounted, so the final check that no
        // file named mailed lands there is not trivially true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String privateKey = privateKeyText(KeyPair.ECDSA, 256);
        AppComponent.getInstance().getSshKeyApiAdapter().postItem(
                new SshKeyDBModel("mailed", "", privateKey, "ecdsa-sha2-nistp256 AAAA mailed"));

        Launcher.openSection(activity, R.id.keychains_nav_item);
        IdentityListFragment list = (IdentityListFragment) Launcher.shown(activity);
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.export_via_email);
        // The started intent wraps the share intent in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two content URIs are shared; the second is read back and must equal the private key
        // text.
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        assertEquals("content", uris.get(1).getScheme());
        // left open: closing a provider's stream needs java.io opened to Robolectric on JDK 17
        InputStream in = activity.getContentResolver().openInputStream(uris.get(1));
        assertEquals(privateKey, new String(in.readAllBytes()));
        try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            // Path.endsWith with a string matches whole trailing name elements, so this looks for
            // any file or directory named exactly mailed.
            assertFalse(files.anyMatch(path -> path.endsWith("mailed")));
        }
    }
}
