package com.server.auditor.ssh.client.fragments.quickconnect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.valmenex.terminal.emulator.CellUtils;
import com.valmenex.terminal.session2.TerminalSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.crypto.spec.SecretKeySpec;

/**
 * A telnet command line typed into quick connect opens a terminal on busybox's telnetd.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickConnectFragmentTest {

    private Process telnetd;
    private int port;

    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static String screen(TerminalSession session) {
        StringBuilder text = new StringBuilder();
        for (long[] row : session.getEmulator().getLines()) {
            for (long cell : row) {
                text.append(CellUtils.getChar(cell));
            }
            text.append('\n');
        }
        return text.toString();
    }

    @Before
    public void setUp() throws Exception {
        AppSession.getInstance().setLocalKey(new SecretKeySpec(new byte[32], "AES"));
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        telnetd = new ProcessBuilder("busybox", "telnetd", "-F", "-b", "127.0.0.1", "-p",
                String.valueOf(port), "-l", "/bin/sh").start();
        SessionStorageService service = Robolectric.buildService(SessionStorageService.class).create().get();
        SessionManager.getInstance().onServiceConnected(null, service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        SessionManager.getInstance().onUserLoggedIn();
        telnetd.destroy();
    }

    @Test
    public void telnetCommandLineOpensATerminal() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new QuickConnectFragment()).commit();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.quick_connect_edit_text)).setText("telnet 127.0.0.1 " + port);
        activity.findViewById(R.id.buttonConnect).performClick();

        Intent[] opened = new Intent[1];
        await("terminal opened", () -> {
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
        session.write("echo qc-$((2*21))\n");
        await("command output", () -> screen(session).contains("qc-42"));
    }
}
