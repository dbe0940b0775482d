/*
 * Runs a TerminalSession over TelnetTransport against busybox telnetd, which is started before the
 * test on a free loopback port and stopped after it. telnetd starts /bin/sh directly, so no login
 * exchange is needed. The test waits for the connection, types a command and reads the rendered
 * screen for the echoed line and the answer. It then resizes the session and checks with stty size
 * that the new size reached the remote pty.
 */
package com.valmenex.terminal.transport.telnet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.server.auditor.ssh.client.navigation.Launcher;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.transport.model.ConnectionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * A Telnet terminal against busybox telnetd on a loopback port, which logs straight into /bin/sh.
 */
@RunWith(RobolectricTestRunner.class)
// the library on its own, without the app's application class
@Config(application = Application.class)
public class TelnetSessionTest {

    private Process telnetd;
    private int port;

    @Before
    public void startTelnetd() throws Exception {
        // The port is found by binding port 0 and closing the socket at once, so telnetd can bind
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // -F keeps telnetd in the foreground so this Process is the daemon, -p sets the port and
        // -l makes /bin/sh the login program.
        telnetd = new ProcessBuilder("busybox", "telnetd", "-F", "-p", Integer.toString(port), "-l", "/bin/sh")
                .redirectErrorStream(true).start();
        // Up to 101 connection attempts 50 ms apart, about five seconds.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("localhost", port)) {
                break;
            } catch (Exception e) {
                if (i == 100) throw new AssertionError("telnetd did not start");
                Thread.sleep(50);
            }
        }
    }

    @After
    public void stopTelnetd() throws Exception {
        telnetd.destroy();
        // waitFor after destroy makes sure the daemon has exited before the next test picks a
        // port.
        telnetd.waitFor();
    }

    @Test
    public void telnetSessionLogsInAndEchoes() throws Exception {
        // built as TelnetConnectionFactory and SshTerminalFactory build it
        TelnetTransport transport = new TelnetTransport(ConnectionType.Telnet, "localhost", port, "", "", "xterm");
        TerminalSession session = new TerminalSession(80, 24, 800, 480, transport);
        session.start();
        for (int i = 0; i < 100 && !session.isConnected(); i++) {
            Thread.sleep(50);
        }
        assertTrue(session.isConnected());
        // A short pause after connecting gives the shell time to come up before anything is typed.
        Thread.sleep(300);

        // \r is sent as the Enter key, as a terminal sends it.
        session.write("echo tel-$((6*7))\r");
        String text = "";
        for (int i = 0; i < 100 && !text.contains("tel-42\n"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // Screen rows are padded with spaces, so trailing spaces are removed to make
            // "tel-42\n" match a line that ends right after the answer.
            text = Launcher.screen(session).replaceAll(" +\n", "\n");
        }
        // the typed line comes back as the terminal's echo, then the shell's answer
        assertTrue(text, text.contains("echo tel-$((6*7))"));
        assertTrue(text, text.contains("tel-42\n"));

        // a new screen size reaches the remote pty (NAWS)
        session.resize(20, 60, 600, 400);
        // Waits for the new size to be sent before stty reads it.
        Thread.sleep(300);
        session.write("stty size\r");
        // stty size prints rows then columns, so the shell must see 20 rows and 60 columns; unlike
        // the first loop, this one does not idle the main looper.
        for (int i = 0; i < 100 && !text.contains("20 60\n"); i++) {
            Thread.sleep(50);
            text = Launcher.screen(session).replaceAll(" +\n", "\n");
        }
        assertTrue(text, text.contains("20 60\n"));
        session.stop();
    }
}
