/*
 * Connects the app to a real Apache MINA SSHD server on the loopback address and follows which
 * activities the connect flow starts, read from Robolectric's started-activity queue. The first
 * connect asks about the unknown key, and accepting it leads to the terminal and stores the key in
 * the known hosts table. A second connect reaches the terminal without a question. Once the server
 * has a new host key, the next connect shows the changed-key warning, and declining it leaves the
 * stored key as it was. setUp binds SessionStorageService into SessionManager, which connections
 * need before TerminalLauncher is used.
 */
package com.server.auditor.ssh.client.fragments.knownhosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.util.KnownHostsFileSync;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

/**
 * The host key check on connect: a known host connects without a question, a changed key is
 * reported.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KnownHostKeyCheckTest {

    /**
     * Started for each test and stopped in tearDown; its chosen port is read when the host is
     * saved.
     */
    private SshServer server;
    /**
     * A plain activity that serves as the context from which connections are launched.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        // The session's local key is set before any host or identity is stored.
        AppSession.getInstance().setLocalKey(new SecretKeySpec(new byte[32], "AES"));
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port; getPort returns the real one after start.
        server.setPort(0);
        // A new provider generates a new host key, which is how the key is changed later in the
        // test.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Password login succeeds only for this one user and password pair, which the saved
        // identity carries.
        server.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "secret".equals(password));
        // With keyboard-interactive turned off, the password method does the login.
        server.setKeyboardInteractiveAuthenticator(null);
        // Each session gets an interactive /bin/sh, so the machine running the test needs that
        // shell.
        server.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh", "-i"));
        server.start();
        SessionStorageService service = Robolectric.buildService(SessionStorageService.class).create().get();
        // The binder from onBind is handed to SessionManager as if the service connection had been
        // made.
        SessionManager.getInstance().onServiceConnected(null, service.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        SessionManager.getInstance().onUserLoggedIn();
        // Stops at once, closing any open sessions, so the next test starts its own server.
        server.stop(true);
    }

    /**
     * Returns the activities started until the terminal or a host key question; the dialog that
     * reports a connected session is run to its end on the way.
     */
    private List<Intent> awaitTerminalOrQuestion() throws InterruptedException {
        // Every started intent is kept, so the error message lists what did start.
        List<Intent> started = new ArrayList<>();
        // Connecting runs on background threads, so the loop waits by wall clock for at most 30
        // seconds.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            // Runs work that the connect threads posted to the main thread, which is what starts
            // the activities.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                // Nothing has started yet; a short sleep gives the background threads time to
                // progress.
                Thread.sleep(25);
                continue;
            }
            started.add(intent);
            // Either the terminal or the yes/no host key question ends the wait; the list then
            // holds at least this intent, so it is never empty.
            if (TerminalActivity.class.getName().equals(intent.getComponent().getClassName())
                    || "action_prompt_yes_no".equals(intent.getAction())) {
                return started;
            }
            if ("action_success".equals(intent.getAction())) {
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                // Advancing the clock by one second lets the success dialog's delayed work finish
                // before polling continues.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        throw new AssertionError("no terminal and no question: " + started);
    }

    private Intent connect(Host host) throws InterruptedException {
        TerminalLauncher.connect(screen, host);
        // Gives only the intent that ended the wait: the terminal or the question.
        return last(awaitTerminalOrQuestion());
    }

    private static Intent last(List<Intent> started) {
        // Needs a non-empty list; an empty one would throw IndexOutOfBoundsException.
        return started.get(started.size() - 1);
    }

    private static AlertDialog show(Intent prompt) {
        // Building the activity from the prompt intent shows its dialog once the main looper has
        // run.
        Robolectric.buildActivity(SshUserInfoActivity.class, prompt).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The table as the app fills it: Robolectric's file observer does not report CLOSE_WRITE, so
     * the import it runs after JSch writes the file is called here.
     */
    private static List<KnownHostsDBModel> knownHosts() {
        KnownHostsFileSync.importKnownHostsFromFile();
        return AppComponent.getInstance().getKnownHostsDBAdapter().getItemListWhichNotDeleted();
    }

    @Test
    public void aKnownHostConnectsWithoutAQuestionAndAChangedKeyIsReported() throws Exception {
        SshProperties ssh = new SshProperties();
        // The host points at the server's actual port, so its known-hosts name takes the bracketed
        // host:port form built below.
        ssh.setPort(server.getPort());
        ssh.setIdentity(new Identity("alice", "secret", null, false));
        // The id returned by the save is used to load the Host back as it was stored.
        int id = new HostPersister(AppComponent.getInstance().getSyncServiceHelper())
                .saveHost(new Host("127.0.0.1", "loopback", ssh));
        Host host = AppComponent.getInstance().getHostDBAdapter().getApplicationModel(id);
        String hostname = "[127.0.0.1]:" + server.getPort();

        // The first connect meets an unknown key, so a question appears; the positive button
        // accepts the key.
        show(connect(host)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the key is accepted, the connection goes through to the terminal.
        assertEquals(TerminalActivity.class.getName(), last(awaitTerminalOrQuestion()).getComponent().getClassName());
        List<KnownHostsDBModel> stored = knownHosts();
        assertEquals(1, stored.size());
        assertEquals(hostname, stored.get(0).getHostname());
        // The accepted key is kept for comparison after the change.
        String key = stored.get(0).getPublicKey();

        // With the key known, the second connect starts the terminal without any question.
        assertEquals(TerminalActivity.class.getName(), connect(host).getComponent().getClassName());

        // The server now offers a different host key, which no longer matches the stored one.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        Intent prompt = connect(host);
        assertEquals("action_prompt_yes_no", prompt.getAction());
        AlertDialog warning = show(prompt);
        String text = ((TextView) warning.findViewById(R.id.messageLayout).findViewById(R.id.message)).getText().toString();
        assertTrue(text, text.contains("REMOTE HOST IDENTIFICATION HAS CHANGED"));
        // Declining the warning cancels the connection; idling runs the handling of that choice.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        stored = knownHosts();
        assertEquals(1, stored.size());
        // The stored entry still holds the first key, so declining did not overwrite it.
        assertEquals(key, stored.get(0).getPublicKey());
    }
}
