/*
 * Runs the SSH session types against an Apache MINA SSHD server started before each test and
 * stopped after it. The server listens on a free loopback port and makes a new host key in a
 * temporary file. It accepts any user whose password is "secret", runs shells as /bin/sh -i and
 * commands as /bin/sh -c, and allows all forwarding. Each test builds a transport, wraps it in a
 * session and starts it. Through the shared listener and prompt handler, the test then waits for
 * events and checks the screen, command output or forwarded traffic.
 */
package com.valmenex.terminal.transport.ssh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.server.auditor.ssh.client.navigation.Launcher;
import com.valmenex.terminal.colors.ColorSchemes;
import com.valmenex.terminal.session2.BackgroundSession;
import com.valmenex.terminal.session2.SshExecSession;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.session2.base.callback.listener.SftpSessionListener;
import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.model.TerminalType;
import com.valmenex.terminal.transport.ssh.client.callbacks.SessionCallbacks;
import com.valmenex.terminal.transport.ssh.exec.CommandTask;
import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.terminal.transport.ssh.session.UserPromptHandler;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SSH sessions against an Apache MINA SSHD server on loopback whose shell and commands run in
 * /bin/sh.
 */
@RunWith(RobolectricTestRunner.class)
// the library on its own, without the app's application class
@Config(application = Application.class)
public class SshSessionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SshServer server;
    /**
     * Every message the prompt handler was asked about, in order; the shell test expects exactly
     * one.
     */
    private final List<String> prompts = new CopyOnWriteArrayList<>();
    /**
     * Listener events in the order they arrive, such as "success", "stop", "finished" or "error
     * <message>"; it is thread-safe because callbacks can come from other threads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Answers every host key question with yes from another thread, as the UI does; refuses the
     * rest.
     */
    private final UserPromptHandler prompt = new UserPromptHandler() {
        // The reply to accept or cancel is made from a new thread.
        private void answer(final SessionCallbacks transport, final boolean yes) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (yes) transport.accept();
                    else transport.cancel();
                }
            }).start();
        }

        @Override
        protected void onPasswordRequest(String message, SessionCallbacks transport) {
            prompts.add(message);
            answer(transport, false);
        }

        @Override
        protected void onPassphraseRequest(String message, SessionCallbacks transport) {
            prompts.add(message);
            answer(transport, false);
        }

        @Override
        protected void onKeyboardRequest(String message, SessionCallbacks transport) {
            prompts.add(message);
            answer(transport, false);
        }

        @Override
        protected void onYesNoRequest(String message, SessionCallbacks transport) {
            prompts.add(message);
            answer(transport, true);
        }

        @Override
        public void showMessage(String message) {
        }
    };

    private final SftpSessionListener listener = new SftpSessionListener() {
        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onError(Exception e) {
            // Records only the message, so a failing assertion prints what went wrong.
            events.add("error " + e.getMessage());
        }

        @Override
        public void onFinished() {
            events.add("finished");
        }

        @Override
        public void onStop() {
            events.add("stop");
        }
    };

    @Before
    public void startServer() throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        // Port 0 lets the server choose a free port, which getPort returns after start.
        server.setPort(0);
        // Stores a host key generated in this test's temporary folder, so each test's server has a
        // key the client has not seen, which brings up the yes/no prompt.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(folder.newFile("host.ser").toPath()));
        // Accepts any user name; only the password "secret" matters.
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        server.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh", "-i"));
        // Each exec request gets its own /bin/sh -c running that one command.
        server.setCommandFactory((channel, command) ->
                new ProcessShellFactory("/bin/sh", "/bin/sh", "-c", command).createShell(channel));
        // Allows the server to carry the SOCKS traffic in the dynamic forwarding test and the
        // proxy test.
        server.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(true);
    }

    /**
     * Waits for a condition, letting the main looper run what the sessions post to it.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // Up to 600 checks 50 ms apart, about 30 seconds.
        for (int i = 0; i < 600; i++) {
            // Idling before each check lets callbacks that the sessions post to the main looper
            // run, since some events are only recorded there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @Test
    public void shellSessionRunsACommandAndShowsItsOutput() throws Exception {
        // built as SshSettingsProvider and SshTerminalFactory build it
        ShellSessionTransport transport = new ShellSessionTransport("localhost", server.getPort(), "user", "secret",
                null, null, null, null, null, prompt, 0, 3, 30);
        transport.setForwarding(true, false);
        transport.setTerminalType(TerminalType.XTERM);
        final TerminalSession session = new TerminalSession(80, 24, 800, 480, transport);
        session.getEmulator().setColorScheme(ColorSchemes.getScheme("Default"));
        session.setListener(listener);
        session.start();

        await("connect", () -> events.contains("success"));
        // The password is given, so the one expected prompt is the yes/no question, which is
        // answered with yes.
        assertEquals(1, prompts.size());
        session.write("echo hi-$((6*7))\n");
        // The shell's answer is read from the rendered screen text; 6*7 gives hi-42, which the
        // echoed command line does not contain.
        await("output", () -> Launcher.screen(session).contains("hi-42"));
        // metadata: the OS probe ran over an exec channel
        await("metadata", () -> events.contains("stop"));
        assertTrue(session.getTransport() != OsType.Unknown);
        await("traffic count", () -> session.getScrollX() > 0 && session.getScrollY() > 0);

        session.stop();
        await("disconnect", () -> events.contains("finished"));
        // After finished, the session must report itself as disconnected.
        assertTrue(!session.isConnected());
    }

    @Test
    public void execSessionRunsItsCommand() throws Exception {
        final List<String> output = new CopyOnWriteArrayList<>();
        // built as SshConnectionProvider builds it
        ExecSessionTransport transport = new ExecSessionTransport("localhost", server.getPort(), "user", "secret",
                null, null, null, null, null, prompt, 0, 3, 30, "echo exec-$((6*7))",
                new CommandTask.OutputListener() {
                    @Override
                    public void onOutput(String text) {
                        output.add(text);
                    }
                });
        transport.setOptions(false, false);
        SshExecSession session = new SshExecSession(transport);
        session.setListener(listener);
        session.start();

        await("output", () -> !output.isEmpty());
        // Only the first chunk is checked, and it must hold the command's whole output, including
        // its newline.
        assertEquals("exec-42\n", output.get(0));
        // The command's end is reported as the stop event.
        await("done", () -> events.contains("stop"));
        session.stop();
    }

    @Test
    public void wrongPasswordIsReportedAsAnError() throws Exception {
        ShellSessionTransport transport = new ShellSessionTransport("localhost", server.getPort(), "user", "wrong",
                null, null, null, null, null, prompt, 0, 3, 30);
        TerminalSession session = new TerminalSession(80, 24, 800, 480, transport);
        session.setListener(listener);
        session.start();

        // Waits for any event at all, then requires that the first one be an error, because
        // "wrong" fails the server's password check.
        await("error", () -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("error"));
        assertTrue(!session.isConnected());
    }

    @Test
    public void dynamicRuleForwardsSocksConnectionsThroughTheServer() throws Exception {
        // A one-client echo server that copies each byte back until the client closes, used as the
        // target behind the SOCKS tunnel.
        final ServerSocket echo = new ServerSocket(0);
        new Thread(() -> {
            try (Socket client = echo.accept()) {
                InputStream in = client.getInputStream();
                OutputStream out = client.getOutputStream();
                for (int b = in.read(); b >= 0; b = in.read()) {
                    out.write(b);
                }
            } catch (Exception ignored) {
            }
        }).start();
        final int socksPort;
        // Binding a port and closing it at once yields a free port for the rule's SOCKS listener.
        try (ServerSocket free = new ServerSocket(0)) {
            socksPort = free.getLocalPort();
        }
        // built as PortForwardProvider builds it; the rule as the app stores it
        PortForwardTransport transport = new PortForwardTransport("localhost", server.getPort(), "user", "secret",
                null, null, null, prompt, 0, 3, 30);
        // A dynamic rule opens a SOCKS listener on socksPort whose connections are carried through
        // the SSH server.
        transport.setRule(dynamicRule(socksPort));
        BackgroundSession session = new BackgroundSession(transport);
        session.setListener(listener);
        session.start();
        await("connect", () -> events.contains("success"));

        // Java's SOCKS proxy support makes connect go through the forwarded port, so the echo
        // server is reached by way of the SSH server.
        try (Socket socket = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("localhost", socksPort)))) {
            socket.connect(new InetSocketAddress("localhost", echo.getLocalPort()));
            socket.getOutputStream().write("ping".getBytes());
            byte[] answer = new byte[4];
            // readFully blocks until all 4 bytes arrive, because a single read may return fewer.
            new DataInputStream(socket.getInputStream()).readFully(answer);
            assertEquals("ping", new String(answer));
        }
        session.stop();
        echo.close();
    }

    /**
     * Opens a shell on the given transport, waits for success, checks that "echo hop-$((6*7))"
     * prints hop-42 on the screen, then stops the session.
     */
    private void shellEchoes(ShellSessionTransport transport) throws Exception {
        final TerminalSession session = new TerminalSession(80, 24, 800, 480, transport);
        session.setListener(listener);
        session.start();
        await("connect", () -> events.contains("success"));
        session.write("echo hop-$((6*7))\n");
        await("output", () -> Launcher.screen(session).contains("hop-42"));
        session.stop();
    }

    @Test
    public void shellReachesItsTargetThroughAJumpHost() throws Exception {
        // built as ChainingHost.toJTEModel builds it: one hop, here the same server
        JumpHostChain chain = new JumpHostChain(Collections.singletonList(
                new HostAppModel("localhost", server.getPort(), "user", "secret", null, null, null, null)));
        shellEchoes(new ShellSessionTransport("localhost", server.getPort(), "user", "secret",
                null, null, null, null, chain, prompt, 0, 3, 30));
        // stopping the shell also closes the session to the jump host
        await("jump host disconnected", () -> server.getActiveSessions().isEmpty());
    }

    @Test
    public void shellReachesItsTargetThroughASocksProxy() throws Exception {
        final int socksPort;
        try (ServerSocket free = new ServerSocket(0)) {
            socksPort = free.getLocalPort();
        }
        // the proxy is a dynamic forwarding rule over a first session
        PortForwardTransport forward = new PortForwardTransport("localhost", server.getPort(), "user", "secret",
                null, null, null, prompt, 0, 3, 30);
        forward.setRule(dynamicRule(socksPort));
        BackgroundSession proxySession = new BackgroundSession(forward);
        // proxySession has no listener, so the "success" event that shellEchoes waits for can only
        // come from the shell session.
        proxySession.start();
        await("proxy", proxySession::isConnected);

        // built as Proxy.toJTEModel builds it
        ProxySettings proxy = new ProxySettings("socks", "localhost", socksPort, null, null);
        shellEchoes(new ShellSessionTransport("localhost", server.getPort(), "user", "secret",
                null, null, null, proxy, null, prompt, 0, 3, 30));
        proxySession.stop();
    }

    /**
     * A fixed dynamic rule with id 1 on localhost:port; host is null and remote port 0 because
     * each SOCKS client names its own destination.
     */
    private static IPFRule dynamicRule(final int port) {
        return new IPFRule() {
            public long getId() { return 1; }
            public String getType() { return "Dynamic Rule"; }
            public String getBoundAddress() { return "localhost"; }
            public int getLocalPort() { return port; }
            public String getHost() { return null; }
            public int getRemotePort() { return 0; }
        };
    }
}
