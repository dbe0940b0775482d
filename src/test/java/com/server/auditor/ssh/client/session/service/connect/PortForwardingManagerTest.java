/*
 * Starts an in-process SSH server with password login and every forwarding request allowed, plus a
 * one-connection echo server, then checks a local port-forwarding rule end to end. The rule is
 * stored in the rules database and handed to SessionManager. The test answers the host-key yes/no
 * prompt through SshUserInfoActivity and waits until the rule is active and its background session
 * connected. It then sends bytes through the forwarded port and expects them echoed back. Finally
 * it removes the session and waits until the local port refuses connections.
 */
package com.server.auditor.ssh.client.session.service.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.session.service.SessionStorageService;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.crypto.spec.SecretKeySpec;

/**
 * A local forwarding rule started over SSH carries bytes to the target and stops on request.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortForwardingManagerTest {

    /**
     * Embedded SSH server on an OS-chosen loopback port; tearDown stops it immediately.
     */
    private SshServer server;
    /**
     * Target of the forwarding rule: it accepts one connection and echoes back what it reads.
     */
    private ServerSocket echo;

    @Before
    public void setUp() throws Exception {
        AppSession.getInstance().setLocalKey(new SecretKeySpec(new byte[32], "AES"));
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the OS pick a free port, which is read back later with getPort().
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only user bob with password pw is accepted, which matches the identity the host below
        // uses.
        server.setPasswordAuthenticator((user, password, session) -> "bob".equals(user) && "pw".equals(password));
        server.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        server.start();

        // Listens on loopback with a backlog of 1, as only one forwarded connection is expected.
        echo = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread echoThread = new Thread(() -> {
            try (Socket socket = echo.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                byte[] buffer = new byte[256];
                int read;
                // Writes each chunk back until the peer closes and read returns -1. Any exception,
                // including the socket being closed in tearDown, simply ends the thread.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (Exception ignored) {
            }
        });
        // Made a daemon so that a thread still blocked in accept does not keep the JVM running.
        echoThread.setDaemon(true);
        echoThread.start();

        // The manager works through this service's binder, bound the same way as in the service
        // test.
        SessionStorageService service = Robolectric.buildService(SessionStorageService.class).create().get();
        SessionManager.getInstance().onServiceConnected(null, service.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        SessionManager.getInstance().onUserLoggedIn();
        echo.close();
        server.stop(true);
    }

    /**
     * Polls for up to 30 seconds, idling the main looper between 25 ms sleeps, then asserts the
     * condition with the given message.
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
     * Asks the OS for a free port and closes the socket straight away, so the forwarding rule can
     * bind that port itself.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void localRuleCarriesBytesUntilStopped() throws Exception {
        SshProperties ssh = new SshProperties();
        ssh.setPort(server.getPort());
        ssh.setIdentity(new Identity("bob", "pw", null, false));
        Host host = new Host("127.0.0.1", "forwarder", ssh);
        int localPort = freePort();
        RuleDBModel rule = new RuleDBModel(0, "Local Rule", "127.0.0.1", localPort, "127.0.0.1", echo.getLocalPort());
        // The returned row id is the key later used to look up the active rule and its background
        // session.
        long ruleId = AppComponent.getInstance().getPFRulesDBAdapter().add(rule);

        SessionManager.getInstance().addPortForwardingRule(host, rule, ruleId);

        Intent[] prompt = new Intent[1];
        // The first connection to this server asks whether to trust its new host key. The poll
        // keeps the yes/no intent once it has been seen.
        await("host key question", () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && "action_prompt_yes_no".equals(intent.getAction())) {
                prompt[0] = intent;
            }
            return prompt[0] != null;
        });
        // Runs the prompt activity and presses the dialog's positive button, which accepts the
        // host key.
        Robolectric.buildActivity(SshUserInfoActivity.class, prompt[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Both conditions must hold: the rule id, cast to int, is in the active set and its
        // background session reports it is connected.
        await("forwarding started", () -> SessionManager.getInstance().getActiveRules().contains((int) ruleId)
                && SessionManager.getInstance().getBackgroundSession(ruleId).isConnected());
        try (Socket socket = new Socket("127.0.0.1", localPort)) {
            socket.getOutputStream().write("ping\n".getBytes(StandardCharsets.US_ASCII));
            byte[] answer = new byte[5];
            int total = 0;
            // A read may return fewer bytes than asked for, so the loop runs until all five bytes
            // of "ping\n" have come back.
            while (total < answer.length) {
                total += socket.getInputStream().read(answer, total, answer.length - total);
            }
            assertEquals("ping\n", new String(answer, StandardCharsets.US_ASCII));
        }

        SessionManager.getInstance().removeBackgroundSession(ruleId);
        // Removing the session takes the rule out of the active set at once.
        assertTrue(SessionManager.getInstance().getActiveRules().isEmpty());
        // The listener may close after the call returns, so the test waits until a connect to
        // localPort is refused.
        await("the local port no longer forwarded", () -> {
            try (Socket ignored = new Socket("127.0.0.1", localPort)) {
                return false;
            } catch (IOException refused) {
                return true;
            }
        });
    }
}
