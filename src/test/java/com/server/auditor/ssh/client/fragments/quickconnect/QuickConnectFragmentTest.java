/*
 * Each test starts busybox telnetd on a free loopback port in setUp and hands a freshly built
 * session storage service to SessionManager. The SSH tests also start an Apache SSHD server whose
 * shell is /bin/sh. Each connect is followed through the activities the app starts: the await
 * loops pull started intents from Robolectric, answer host key prompts or build the user-info
 * activity for success intents, and stop at the terminal activity. The terminal intent's session
 * id yields the TerminalSession. A shell arithmetic command is written into it, and its screen is
 * polled for the computed result.
 */
package com.server.auditor.ssh.client.fragments.quickconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.valmenex.terminal.session2.TerminalSession;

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

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.crypto.spec.SecretKeySpec;

/**
 * Quick connect: a telnet command line opens a terminal on busybox's telnetd, a typed SSH port is
 * the one connected to, and a frequent host is suggested.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickConnectFragmentTest {

    /**
     * Started fresh in setUp and destroyed in tearDown for every test, including those that use
     * only SSH.
     */
    private Process telnetd;
    private int port;
    /**
     * Set only by startSshServer; saveHost reads its port, so it must be called after
     * startSshServer.
     */
    private SshServer server;

    /**
     * Polls up to 30 seconds in 25 ms steps, idling the main looper through Robolectric's shadow
     * each time. The assert then evaluates the condition once more.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        // A 32-byte AES key is set as the session's local key before the storage service is built.
        AppSession.getInstance().setLocalKey(new SecretKeySpec(new byte[32], "AES"));
        // Port 0 picks a free port; the socket closes at the end of the block so telnetd can bind
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // -F keeps telnetd as the started process itself, so destroy() stops it. -b and -p bind it
        // to loopback on that port, and -l runs /bin/sh for each login.
        telnetd = new ProcessBuilder("busybox", "telnetd", "-F", "-b", "127.0.0.1", "-p",
                String.valueOf(port), "-l", "/bin/sh").start();
        // The binder from onBind is handed to SessionManager as a connected service, so no real
        // binding takes place.
        SessionStorageService service = Robolectric.buildService(SessionStorageService.class).create().get();
        SessionManager.getInstance().onServiceConnected(null, service.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        SessionManager.getInstance().onUserLoggedIn();
        telnetd.destroy();
        if (server != null) {
            server.stop(true);
        }
    }

    /** The text view in this tree that shows exactly this text, or null. */
    private static TextView findText(View view, String text) {
        // Pre-order search that returns the first match; the instanceof test in the loop condition
        // skips children of leaf views.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Stores a loopback SSH host with the running server's port and the password identity the
     * server accepts. It then rewrites the host's use counter in the database and returns the
     * local id.
     */
    private int saveHost(String alias, int useCounter) {
        SshProperties ssh = new SshProperties();
        ssh.setPort(server.getPort());
        ssh.setIdentity(new Identity("alice", "secret", null, false));
        int id = AppComponent.getInstance().createHostPersister(AppComponent.getInstance().getSyncServiceHelper())
                .saveHost(new Host("127.0.0.1", alias, ssh));
        HostDBModel model = AppComponent.getInstance().getHostDBAdapter().getItemByLocalId(id);
        model.setUseCounter(useCounter);
        AppComponent.getInstance().getHostDBAdapter().editByLocalId(id, model.toContentValues());
        return id;
    }

    @Test
    public void telnetCommandLineOpensATerminal() throws Exception {
        // A bare AppCompatActivity hosts the fragment, so this test needs no navigation drawer.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new QuickConnectFragment()).commit();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.quick_connect_edit_text)).setText("telnet 127.0.0.1 " + port);
        activity.findViewById(R.id.buttonConnect).performClick();

        Intent[] opened = new Intent[1];
        await("terminal opened", () -> {
            // Once the terminal intent is seen, no further intents are pulled, so the final assert
            // call keeps it. A success intent is shown through the user-info activity, and the
            // looper advances one second of simulated time so its delayed work runs.
            Intent intent = opened[0] != null ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && TerminalActivity.class.getName().equals(intent.getComponent().getClassName())) {
                opened[0] = intent;
            } else if (intent != null && "action_success".equals(intent.getAction())) {
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            return opened[0] != null;
        });
        TerminalSession session = SessionManager.getInstance()
                .getTerminalSession(opened[0].getIntExtra("parameter_history", -1));
        assertNotNull(session);
        // The shell expands $((2*21)) to 42, so qc-42 appears only in output, never in the echoed
        // command line.
        session.write("echo qc-$((2*21))\n");
        await("command output", () -> Launcher.screen(session).contains("qc-42"));
    }

    private void startSshServer() throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "secret".equals(password));
        // Keyboard-interactive login is removed, leaving only the password authenticator.
        server.setKeyboardInteractiveAuthenticator(null);
        server.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh", "-i"));
        server.start();
    }

    @Test
    public void aTypedPortIsTheOneConnectedTo() throws Exception {
        startSshServer();
        SshNavigationDrawerActivity activity = Launcher.start();
        activity.onQuickConnectRequested();
        Launcher.idle();
        ((EditText) activity.findViewById(R.id.quick_connect_edit_text)).setText("alice@127.0.0.1:" + server.getPort());
        activity.findViewById(R.id.buttonConnect).performClick();

        // the server's host key question comes only from the server on the typed port
        boolean[] asked = new boolean[1];
        await("host key question", () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The flag is or-ed, so it stays true once the prompt was seen, even when the final
            // assert call pulls no intent.
            asked[0] |= intent != null && "action_prompt_yes_no".equals(intent.getAction());
            return asked[0];
        });
        // The first active connection must carry the port typed after the colon.
        assertEquals(Integer.valueOf(server.getPort()),
                SessionManager.getInstance().getActiveConnections().get(0).getSshProperties().getPort());
    }

    @Test
    public void aFrequentHostIsSuggestedAndConnectsOnATap() throws Exception {
        startSshServer();
        SshNavigationDrawerActivity activity = Launcher.start();
        // Only the host with use counter 3 also gets a last-connection record. The suggestion list
        // is expected to show it and leave out the host with counter 0.
        saveHost("rare", 0);
        int daily = saveHost("daily", 3);
        AppComponent.getInstance().getLastConnectionDBAdapter().add(new LastConnectionDbModel(
                new ActiveConnection(AppComponent.getInstance().getHostDBAdapter().getApplicationModel(daily))));

        activity.onQuickConnectRequested();
        Launcher.idle();
        View list = activity.findViewById(R.id.suggestion_recycler_view);
        await("frequent hosts", () -> findText(list, activity.getString(R.string.frequently_using_hosts)) != null);
        assertNotNull(findText(list, "daily"));
        assertNull(findText(list, "rare"));
        ((View) findText(list, "daily").getParent()).performClick();

        Intent[] opened = new Intent[1];
        await("terminal opened", () -> {
            Intent intent = opened[0] != null ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && TerminalActivity.class.getName().equals(intent.getComponent().getClassName())) {
                opened[0] = intent;
            } else if (intent != null && "action_prompt_yes_no".equals(intent.getAction())) {
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idle();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (intent != null && "action_success".equals(intent.getAction())) {
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            return opened[0] != null;
        });
        int sessionId = opened[0].getIntExtra("parameter_history", -1);
        // The intent's session id maps to an active connection whose host id, a Long, must be the
        // stored host's id.
        assertEquals(Long.valueOf(daily), SessionManager.getInstance().getActiveConnection(sessionId).getHostId());
        TerminalSession session = SessionManager.getInstance().getTerminalSession(sessionId);
        // 8*8 expands to 64 only in the shell's output.
        session.write("echo fq-$((8*8))\n");
        await("command output", () -> Launcher.screen(session).contains("fq-64"));
    }
}
