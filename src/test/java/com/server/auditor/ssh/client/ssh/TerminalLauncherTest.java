/*
 * Drives TerminalLauncher.connect end to end under Robolectric. Each test stores a host that
 * points at an in-process Apache SSHD server or at the local shell, then answers the prompt
 * activities the connection starts. It then waits for a TerminalActivity and checks that a shell
 * command's output reaches the terminal screen. Started activities are only recorded as intents,
 * so await polls while idling the main looper, and awaitActivity takes those intents in order.
 * Each test sets the server's authenticators before calling connect, and setUp binds the session
 * storage service to SessionManager before any connect.
 */
package com.server.auditor.ssh.client.ssh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.util.LocalUriHolder;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.transport.ssh.keys.KeyPairGenerator2;
import com.valmenex.terminal.transport.ssh.keys.KeyType;

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.keyboard.InteractiveChallenge;
import org.apache.sshd.server.auth.keyboard.KeyboardInteractiveAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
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

import java.security.PublicKey;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.crypto.spec.SecretKeySpec;

/**
 * Terminals opened the way the host list opens them, against an SSH server on loopback and the
 * device's own shell.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalLauncherTest {

    /**
     * Started fresh for each test on a loopback port; tests may replace its authenticators before
     * they connect.
     */
    private SshServer server;
    /**
     * Robolectric's application, whose shadow records the activities that the connection starts.
     */
    private Application app;
    /** The screen the user connects from. */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        // The session's local key is set before any host or key is saved by the tests.
        AppSession.getInstance().setLocalKey(new SecretKeySpec(new byte[32], "AES"));
        app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, which storedHost reads back with getPort after
        // start.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // By default only one user and password pair is accepted, and the wrong-password test
        // relies on this.
        server.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "secret".equals(password));
        // Keyboard-interactive login stays off unless a test installs its own authenticator.
        server.setKeyboardInteractiveAuthenticator(null);
        // An interactive shell, so commands written to the session print their results onto the
        // terminal screen.
        server.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh", "-i"));
        server.start();
        SessionStorageService service = Robolectric.buildService(SessionStorageService.class).create().get();
        // Hands the service's binder straight to SessionManager, so sessions have their storage
        // before any connect is made.
        SessionManager.getInstance().onServiceConnected(null, service.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        SessionManager.getInstance().onUserLoggedIn();
        // Stops at once rather than waiting for open sessions to end.
        server.stop(true);
    }

    /**
     * Polls for up to 30 seconds, every 25 ms, idling the main looper each round so that work
     * posted by connection threads runs. On timeout, the final assert names what was awaited.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Waits for an activity start. On the way, the dialog that reports a connected session is run
     * to its end, as the user would see it, since the connection carries on only after it.
     */
    private Intent awaitActivity(Class<?> activity, String action) throws InterruptedException {
        // A one-slot array lets the lambda keep the found intent, since captured locals must be
        // effectively final.
        Intent[] started = new Intent[1];
        await("started " + activity.getSimpleName() + " " + action, () -> {
            // Once the wanted intent is found, no more started intents are taken, so later ones
            // stay queued for the next call.
            Intent intent = started[0] != null ? null : shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                return started[0] != null;
            }
            // Intents that match neither branch below are dropped for good.
            String name = intent.getComponent().getClassName();
            // A null action matches any action of the wanted activity.
            if (activity.getName().equals(name) && (action == null || action.equals(intent.getAction()))) {
                started[0] = intent;
            } else if (SshUserInfoActivity.class.getName().equals(name) && "action_success".equals(intent.getAction())) {
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                // One second of main-looper time lets the report's dialog finish before polling
                // goes on.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            return started[0] != null;
        });
        return started[0];
    }

    private Host storedHost(String password) {
        // A null password stores no password, which the keyboard-interactive test uses.
        return storedHost(new Identity("alice", password, null, false));
    }

    private Host storedHost(Identity identity) {
        SshProperties ssh = new SshProperties();
        // The server's port is only known after start, so hosts must be stored after setUp.
        ssh.setPort(server.getPort());
        ssh.setIdentity(identity);
        int id = new HostPersister(AppComponent.getInstance().getSyncServiceHelper())
                .saveHost(new Host("127.0.0.1", "loopback", ssh));
        // Reloads the saved host by its database id, so connect gets the host as the app reads it
        // back rather than the object built here.
        return AppComponent.getInstance().getHostDBAdapter().getApplicationModel(id);
    }

    private AlertDialog answerPrompt(Intent prompt) {
        // Runs the prompt activity from the recorded intent and idles so its dialog shows; the
        // latest dialog is taken to be that prompt.
        Robolectric.buildActivity(SshUserInfoActivity.class, prompt).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private TerminalSession awaitTerminal() throws InterruptedException {
        // The terminal intent carries the session id under parameter_history; a missing id gives
        // -1, which then fails the null check.
        int sessionId = awaitActivity(TerminalActivity.class, null).getIntExtra("parameter_history", -1);
        TerminalSession session = SessionManager.getInstance().getTerminalSession(sessionId);
        assertNotNull(session);
        return session;
    }

    @Test
    public void storedHostOpensAfterTheHostKeyQuestionAndRunsACommand() throws Exception {
        // The first connect to a fresh server raises a yes/no host-key question, and accepting it
        // lets password login go on.
        TerminalLauncher.connect(screen, storedHost("secret"));

        answerPrompt(awaitActivity(SshUserInfoActivity.class, "action_prompt_yes_no")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TerminalSession session = awaitTerminal();
        // Shell arithmetic makes 42 appear only in the output, since the echoed command line shows
        // 6*7 instead.
        session.write("echo $((6*7))\n");
        await("command output", () -> Launcher.screen(session).contains("42"));

        // Only one terminal session is open here, so index 0 is the one just used.
        int sessionId = SessionManager.getInstance().getTerminalSessions().get(0);
        SessionManager.getInstance().closeTerminalSession(sessionId, true);
        // Closing the session is expected to leave exactly one last-connection entry.
        await("history entry", () -> AppComponent.getInstance().getLastConnectionDBAdapter().getFullItemsList().size() == 1);
    }

    @Test
    public void aRefusedStoredPasswordAsksForTheRightOne() throws Exception {
        // The stored password fails the server's check, so the connection has to ask for one.
        TerminalLauncher.connect(screen, storedHost("wrong"));
        answerPrompt(awaitActivity(SshUserInfoActivity.class, "action_prompt_yes_no"))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The answer is typed into the field inside password_layout.
        AlertDialog dialog = answerPrompt(awaitActivity(SshUserInfoActivity.class, "action_prompt_password"));
        ((EditText) dialog.findViewById(R.id.password_layout).findViewById(R.id.authPromptEditText)).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TerminalSession session = awaitTerminal();
        session.write("echo ok-$((1+1))\n");
        await("command output", () -> Launcher.screen(session).contains("ok-2"));
    }

    @Test
    public void keychainKeyWithAPassphraseLogsIn() throws Exception {
        StringBuffer publicKey = new StringBuffer();
        StringBuffer privateKey = new StringBuffer();
        // Generates a 256-bit ECDSA pair protected by the passphrase, returned as text in the two
        // buffers.
        assertTrue(new KeyPairGenerator2(256, KeyType.ECDSA, "phrase").generateKeyPair(publicKey, privateKey));
        // The server admits only this public key, parsed from its authorized-keys line.
        PublicKey allowed = AuthorizedKeyEntry.parseAuthorizedKeyEntry(publicKey.toString().trim())
                .resolvePublicKey(null, PublicKeyEntryResolver.FAILING);
        // With password login off, the stored key is the only way in.
        server.setPasswordAuthenticator(null);
        server.setPublickeyAuthenticator((user, key, session) -> "alice".equals(user) && KeyUtils.compareKeys(allowed, key));
        SshKeyDBModel key = new SshKeyDBModel("laptop", null, privateKey.toString(), publicKey.toString());
        // The key is saved through the key adapter and given its database id before the identity
        // refers to it.
        key.setIdInDatabase(AppComponent.getInstance().getSshKeyApiAdapter().postItem(key));

        TerminalLauncher.connect(screen, storedHost(new Identity("alice", null, key, false)));
        answerPrompt(awaitActivity(SshUserInfoActivity.class, "action_prompt_yes_no"))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The protected private key makes the connection ask for its passphrase after the host-key
        // question.
        AlertDialog dialog = answerPrompt(awaitActivity(SshUserInfoActivity.class, "action_prompt_passphrase"));
        ((EditText) dialog.findViewById(R.id.passphrase_layout).findViewById(R.id.authPromptEditText)).setText("phrase");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TerminalSession session = awaitTerminal();
        session.write("echo key-$((3*3))\n");
        await("command output", () -> Launcher.screen(session).contains("key-9"));
    }

    @Test
    public void keyboardInteractiveQuestionIsShownAndAnswered() throws Exception {
        // Sessions already given the notice; the set is concurrent because challenges are built on
        // server threads.
        Set<ServerSession> greeted = ConcurrentHashMap.newKeySet();
        // Counts how often the code question is actually asked.
        AtomicInteger asked = new AtomicInteger();
        server.setKeyboardInteractiveAuthenticator(new KeyboardInteractiveAuthenticator() {
            @Override
            public InteractiveChallenge generateChallenge(ServerSession session, String user, String lang, String subMethods) {
                InteractiveChallenge challenge = new InteractiveChallenge();
                // each login first gets a notice with no prompts, then the question
                if (greeted.add(session)) {
                    challenge.setInteractionInstruction("A verification code is needed.");
                } else {
                    asked.incrementAndGet();
                    challenge.addPrompt("Verification code: ", false);
                }
                return challenge;
            }

            @Override
            public boolean authenticate(ServerSession session, String user, List<String> answers) {
                // Only a single answer equal to the expected code passes.
                return "alice".equals(user) && answers.size() == 1 && "246810".equals(answers.get(0));
            }
        });

        Host host = storedHost((String) null);
        // cancelling the question ends the login; it is not asked again with an empty answer
        TerminalLauncher.connect(screen, host);
        answerPrompt(awaitActivity(SshUserInfoActivity.class, "action_prompt_yes_no"))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answerPrompt(awaitActivity(SshUserInfoActivity.class, "action_prompt_keyboard_interactive"))
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await("cancelled login closed", () -> server.getActiveSessions().isEmpty());
        // A count of one shows that the notice-only round showed no question and that the cancel
        // was not followed by another ask.
        assertEquals(1, asked.get());

        // No host-key question is awaited on this second connect, since the key was accepted on
        // the first.
        TerminalLauncher.connect(screen, host);
        AlertDialog dialog = answerPrompt(awaitActivity(SshUserInfoActivity.class, "action_prompt_keyboard_interactive"));
        View prompt = dialog.findViewById(R.id.password_layout);
        // The server's prompt text is shown unchanged as the question.
        assertEquals("Verification code: ", ((TextView) prompt.findViewById(R.id.keyboard_interactive_message)).getText().toString());
        ((EditText) prompt.findViewById(R.id.authPromptEditText)).setText("246810");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TerminalSession session = awaitTerminal();
        session.write("echo kbd-$((4+4))\n");
        await("command output", () -> Launcher.screen(session).contains("kbd-8"));
    }

    @Test
    public void localShellEchoes() throws Exception {
        // The local host's name comes from LocalUriHolder, and its properties name /bin/sh as the
        // shell; no server or prompt is involved.
        Host local = new Host(LocalUriHolder.getLocalUri().getHost(), "Local Terminal", new LocalProperties("/bin/sh"));
        TerminalLauncher.connect(screen, local);

        TerminalSession session = awaitTerminal();
        session.write("echo local-$((2+3))\n");
        await("shell output", () -> Launcher.screen(session).contains("local-5"));
    }
}
