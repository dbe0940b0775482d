package com.server.auditor.ssh.client.ssh.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.util.LocalUriHolder;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.crypto.spec.SecretKeySpec;

/**
 * The terminal screen over a local bash: the additional keyboard and the text actions reach the
 * shell.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalActivityTest {

    private TerminalSession session;
    private TerminalActivity activity;

    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(what + (session == null ? "" : ":\n" + screen()), condition.getAsBoolean());
    }

    private String screen() {
        StringBuilder text = new StringBuilder();
        for (long[] row : session.getEmulator().getLines()) {
            for (long cell : row) {
                text.append(CellUtils.getChar(cell));
            }
            text.append('\n');
        }
        return text.toString();
    }

    private int count(String text) {
        int count = 0;
        for (int at = screen().indexOf(text); at >= 0; at = screen().indexOf(text, at + 1)) {
            count++;
        }
        return count;
    }

    private KeyTextView key(String name) {
        ViewGroup keyboard = (ViewGroup) activity.findViewById(R.id.additional_keyboard);
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            KeyTextView key = (KeyTextView) keyboard.getChildAt(i);
            if (name.equals(key.getKey())) {
                return key;
            }
        }
        throw new AssertionError("no key " + name);
    }

    @Before
    public void setUp() throws Exception {
        AppSession.getInstance().setLocalKey(new SecretKeySpec(new byte[32], "AES"));
        SessionStorageService service = Robolectric.buildService(SessionStorageService.class).create().get();
        SessionManager.getInstance().onServiceConnected(null, service.onBind(new Intent()));
        Activity hosts = Robolectric.buildActivity(Activity.class).setup().get();
        TerminalLauncher.connect(hosts, new Host(LocalUriHolder.getLocalUri().getHost(), "Local Terminal",
                new LocalProperties("/bin/bash")));

        Intent[] terminal = new Intent[1];
        await("terminal opened", () -> {
            Intent intent = terminal[0] != null ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                return terminal[0] != null;
            }
            if (TerminalActivity.class.getName().equals(intent.getComponent().getClassName())) {
                terminal[0] = intent;
            } else if ("action_success".equals(intent.getAction())) {
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            return terminal[0] != null;
        });
        session = SessionManager.getInstance().getTerminalSession(terminal[0].getIntExtra("parameter_history", -1));
        assertNotNull(session);
        activity = Robolectric.buildActivity(TerminalActivity.class, terminal[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        SessionManager.getInstance().onUserLoggedIn();
    }

    @Test
    public void additionalKeyboardArrowRecallsTheLastCommand() throws Exception {
        session.write("echo one-$((40+2))\n");
        await("command ran", () -> count("one-42") == 1);

        key("Up").performClick();
        session.write("\n");
        await("command recalled and ran again", () -> count("one-42") == 2);
    }

    @Test
    public void pasteTypesTheClipboardIntoTheShell() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("cmd", "echo pasted-$((3*3))\n"));

        View paste = activity.findViewById(R.id.terminal_action_paste);
        paste.performClick();
        await("pasted command ran", () -> screen().contains("pasted-9"));
        assertEquals(View.GONE, activity.findViewById(R.id.terminal_text_actions).getVisibility());
    }
}
