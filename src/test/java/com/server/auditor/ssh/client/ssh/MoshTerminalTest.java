/*
 * Runs an SSH server on loopback from a temporary folder and copies the client binary from
 * /usr/bin into the app's bin directory. It then opens a mosh host and checks the output of a
 * shell command on its terminal. The poll answers the host-key question and the success dialog
 * through SshUserInfoActivity until the TerminalActivity intent arrives, and that intent's
 * parameter_history extra gives the session id. Waits here last up to 60 seconds.
 */
package com.server.auditor.ssh.client.ssh;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.transport.ssh.LoopbackSshd;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A mosh host opened from the host list: mosh-server is started over Debian's OpenSSH server on
 * a loopback port, and Debian's mosh-client, installed as the app's client binary, talks to it
 * over UDP.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoshTerminalTest {

    /**
     * Holds the server's files and keys for this test only; JUnit deletes the folder after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stays null until the test starts the server, hence the null check in tearDown.
     */
    private LoopbackSshd sshd;

    @After
    public void tearDown() throws Exception {
        SessionManager.getInstance().onUserLoggedIn();
        if (sshd != null) {
            sshd.stop();
        }
    }

    /**
     * Polls for up to 60 seconds, idling the main looper between 25 ms sleeps, then asserts the
     * condition with the given message.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void moshHostRunsACommand() throws Exception {
        // sshd as this user; mosh-server needs a UTF-8 locale and ends when no client is heard for a minute
        sshd = new LoopbackSshd(folder, "127.0.0.1", "SetEnv LANG=C.UTF-8 MOSH_SERVER_NETWORK_TMOUT=60");

        // the client binary, where the app keeps it
        Context app = RuntimeEnvironment.getApplication();
        // The binary must sit at mosh_client_bin in the app's private bin directory, which is
        // where the app looks for it.
        File client = new File(app.getDir("bin", Context.MODE_PRIVATE), "mosh_client_bin");
        Files.copy(Paths.get("/usr/bin/mosh-client"), client.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The app can only run the client if it is executable, so the test stops early if the flag
        // cannot be set.
        assertTrue(client.setExecutable(true));

        SshNavigationDrawerActivity activity = Launcher.start();
        SshProperties ssh = new SshProperties();
        ssh.setPort(sshd.port);
        // Logs in as the user running the test, with the server's key pair and no password.
        ssh.setIdentity(new Identity(System.getProperty("user.name"), null,
                new SshKeyDBModel("test", null, sshd.privateKey, sshd.publicKey), false));
        // Makes the connection go through mosh instead of a plain SSH shell.
        ssh.setUseMosh(true);
        TerminalLauncher.connect(activity, new Host("127.0.0.1", "mosh", ssh));

        Intent[] started = new Intent[1];
        await("terminal opened", () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // With no new intent, the poll only reports whether the terminal has already been
            // seen.
            if (intent == null) {
                return started[0] != null;
            }
            if (TerminalActivity.class.getName().equals(intent.getComponent().getClassName())) {
                started[0] = intent;
            } else if ("action_prompt_yes_no".equals(intent.getAction())) {
                // The yes/no question is answered with the positive button, which accepts the host
                // key.
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idle();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if ("action_success".equals(intent.getAction())) {
                // the connection carries on once the success dialog has run to its end
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            return started[0] != null;
        });
        TerminalSession session = SessionManager.getInstance().getTerminalSession(
                started[0].getIntExtra("parameter_history", -1));
        assertNotNull(session);

        // Waits for any text on screen before typing, so that the input goes to a running session.
        await("mosh session", () -> !Launcher.screen(session).trim().isEmpty());
        // The shell works out 6*7, so "mosh-42" can only come from the remote shell's output and
        // not from the echoed input line.
        session.write("echo mosh-$((6*7))\n");
        await("command output", () -> Launcher.screen(session).contains("mosh-42"));
        // Ends the remote shell so the mosh session can close.
        session.write("exit\n");
    }
}
