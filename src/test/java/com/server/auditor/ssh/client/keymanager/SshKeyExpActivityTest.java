/*
 * Exports a keychain key to a stored host over real SSH, using an in-process SSH server. The
 * server accepts one password login and runs each exec command through /bin/sh with HOME set to a
 * temporary folder. The test saves a host and an ECDSA key, then starts the export from the
 * keychain's action menu, picks the host and confirms. It answers the host key prompt and waits
 * for the export activity to finish. It then reads authorized_keys under that folder and checks
 * that it contains the public key.
 */
package com.server.auditor.ssh.client.keymanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.hostpicker.HostListFragment;
import com.server.auditor.ssh.client.fragments.identity.IdentityListFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * A key of the keychain is added to ~/.ssh/authorized_keys of a stored host over SSH.
 */
@RunWith(RobolectricTestRunner.class)
public class SshKeyExpActivityTest {

    /**
     * The temporary folder is the remote user's home, so authorized_keys lands where the test can
     * read it.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    private SshServer server;

    @Before
    public void startServer() throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the OS pick a free port; getPort later reads back the actual one for the
        // stored host.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only the login alice with password secret is accepted, matching the identity saved with
        // the host.
        server.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "secret".equals(password));
        // The remote user's home is a folder of the test.
        server.setCommandFactory((channel, command) -> new ProcessShellFactory("/bin/sh", "/bin/sh", "-c",
                "export HOME='" + home.getRoot().getAbsolutePath() + "'; " + command).createShell(channel));
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        // Passing true stops the server immediately instead of waiting for open sessions.
        server.stop(true);
    }

    /**
     * Same polling as elsewhere, but it runs pending work through Launcher.idle. It allows 30 s
     * with 25 ms sleeps, then asserts once more with `what` as the message.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            Launcher.idle();
            Thread.sleep(25);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void exportsThePublicKeyToTheAuthorizedKeysOfAHost() throws Exception {
        SshNavigationDrawerActivity activity = Launcher.start();
        SshProperties ssh = new SshProperties();
        ssh.setPort(server.getPort());
        ssh.setIdentity(new Identity("alice", "secret", null, false));
        AppComponent.getInstance().createHostPersister(AppComponent.getInstance().getSyncServiceHelper())
                .saveHost(new Host("127.0.0.1", "loopback", ssh));
        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.ECDSA, 256);
        ByteArrayOutputStream privateKey = new ByteArrayOutputStream();
        pair.writePrivateKey(privateKey);
        ByteArrayOutputStream publicKey = new ByteArrayOutputStream();
        // An empty comment is written, and trim removes the trailing newline, so the text can be
        // searched for as a substring of authorized_keys.
        pair.writePublicKey(publicKey, "");
        String publicKeyText = publicKey.toString().trim();
        // The key is stored under the name deploy with an empty passphrase argument and becomes
        // the first keychain row.
        AppComponent.getInstance().getSshKeyApiAdapter().postItem(
                new SshKeyDBModel("deploy", "", privateKey.toString(), publicKeyText));

        Launcher.openSection(activity, R.id.keychains_nav_item);
        IdentityListFragment keychain = (IdentityListFragment) Launcher.shown(activity);
        // A long press on row 0 opens the action mode that holds the export item.
        Launcher.longPress(keychain, 0);
        Launcher.clickAction(keychain, R.id.export_to_host);
        Intent started = shadowOf(activity).getNextStartedActivity();
        SshKeyExpActivity exporter = Robolectric.buildActivity(SshKeyExpActivity.class, started).setup().get();
        // Idling lets the exporter attach its host list before the list is looked up.
        Launcher.idle();
        HostListFragment hosts = (HostListFragment) exporter.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Row 0 is the only saved host; its confirmation dialog is then accepted.
        Launcher.tap(hosts, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await("host key question", () -> {
            // peek is used so the polling does not consume the prompt intent, which is taken on
            // the next line.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && SshUserInfoActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(SshUserInfoActivity.class, prompt).setup();
        // Idling lets the prompt activity show its dialog, whose positive button accepts the host
        // key.
        Launcher.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File authorizedKeys = new File(home.getRoot(), ".ssh/authorized_keys");
        // The file is only read after the exporter is finishing, so the remote command has had
        // time to write it.
        await("key exported", exporter::isFinishing);
        assertTrue(new String(Files.readAllBytes(authorizedKeys.toPath())).contains(publicKeyText));
    }
}
