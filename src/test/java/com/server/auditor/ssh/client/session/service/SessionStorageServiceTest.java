/*
 * Opens a local shell terminal through the bound SessionStorageService and checks that it is
 * counted in the foreground notification. It then checks that the notification's close action
 * removes the session and records it in history. setUp sets the app's local key, creates the
 * service and hands its binder to the SessionManager singleton, which the test then uses to look
 * up sessions. tearDown calls onUserLoggedIn on that singleton after each test. The await helper
 * runs main-looper tasks while polling, so work posted back to the main thread can make progress.
 */
package com.server.auditor.ssh.client.session.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.util.LocalUriHolder;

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
 * The service keeps an open terminal, shows it in its notification, and closes it from the
 * notification's close action, writing the connection to history.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionStorageServiceTest {

    /**
     * Created fresh for each test in setUp; its binder is what SessionManager talks to.
     */
    private SessionStorageService service;

    /**
     * Polls the condition for up to 30 seconds, running pending main-looper tasks before each 25
     * ms sleep. It then asserts the condition with the message, so a timeout fails naming the step
     * that never happened.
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
    public void setUp() {
        // The local key is put in place before the service is created and any session runs.
        AppSession.getInstance().setLocalKey(new SecretKeySpec(new byte[32], "AES"));
        service = Robolectric.buildService(SessionStorageService.class).create().get();
        // The component name is passed as null; only the binder returned by onBind ties the
        // manager to this service.
        SessionManager.getInstance().onServiceConnected(null, service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        SessionManager.getInstance().onUserLoggedIn();
    }

    @Test
    public void openTerminalIsInTheNotificationAndItsCloseActionEndsIt() throws Exception {
        Activity hosts = Robolectric.buildActivity(Activity.class).setup().get();
        TerminalLauncher.connect(hosts, new Host(LocalUriHolder.getLocalUri().getHost(), "Local Terminal",
                new LocalProperties("/bin/sh")));
        boolean[] opened = new boolean[1];
        // Each poll takes at most one started intent. An action_success intent is run through
        // SshUserInfoActivity and the looper is advanced a second so the connection can go on.
        // Once the TerminalActivity intent has been seen, the poll stops reading intents and just
        // reports true.
        await("terminal opened", () -> {
            Intent intent = opened[0] ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && TerminalActivity.class.getName().equals(intent.getComponent().getClassName())) {
                opened[0] = true;
            } else if (intent != null && "action_success".equals(intent.getAction())) {
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            return opened[0];
        });

        // This is the only open terminal, so the first entry is this session's id.
        int sessionId = SessionManager.getInstance().getTerminalSessions().get(0);
        Notification summary = shadowOf(service).getLastForegroundNotification();
        assertNotNull(summary);
        // With one connection open, the summary text is current_connections_1d formatted with 1.
        assertEquals(service.getString(R.string.current_connections_1d, 1), summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The close action takes the session id as a long extra. The last two arguments are flags
        // 0 and start id 1.
        service.onStartCommand(new Intent("action_close_chosen_connection")
                .putExtra("connection_close_item", (long) sessionId), 0, 1);

        assertTrue(SessionManager.getInstance().getTerminalSessions().isEmpty());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(SessionManager.getInstance().getActiveConnections().iterator().hasNext());
        // The history entry is polled for rather than asserted at once, as it may be written after
        // the close call returns.
        await("history entry", () -> AppComponent.getInstance().getLastConnectionDBAdapter().getFullItemsList().size() == 1);
    }
}
