/*
 * Checks that SshUserInfo objects sharing one SessionLauncher queue their prompts, so that only
 * one session's dialog is started at a time. It also checks that a session finishing successfully
 * without a prompt starts no activity. Each SshUserInfo is built on the shared application,
 * launcher and no-op listeners. The tests then read the started intents from the Robolectric
 * application shadow, in the order they were launched.
 */
package com.server.auditor.ssh.client.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.valmenex.terminal.transport.ssh.client.callbacks.SessionCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The prompt queue: one session's dialog at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionLauncherTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One launcher is shared by every SshUserInfo built in a test, so all their prompts meet in
     * the same queue.
     */
    private final SessionLauncher launcher = new SessionLauncher();

    /**
     * These callbacks do nothing, because the tests only look at which prompt activity is started
     * and not at the answer given to it.
     */
    private final SessionCallbacks acceptor = new SessionCallbacks() {
        @Override
        public void accept() {
        }

        @Override
        public void cancel() {
        }
    };

    private final SshUserInfo.ResultListener results = new SshUserInfo.ResultListener() {
        @Override
        public void onDismissed() {
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onIdentitySelected(Identity identity) {
        }

        @Override
        public void onConnectionTypeSelected(ConnectionType type) {
        }
    };

    /**
     * Builds the user info of one session. The id also names the host, so 2 gives "host2", and it
     * reaches the prompt intent as extra_session_id.
     */
    private SshUserInfo userInfo(int sessionId) {
        return new SshUserInfo(app, new Host("host" + sessionId), launcher, results, sessionId);
    }

    @Test
    public void aSecondSessionsPromptWaitsUntilTheFirstSessionsDialogCloses() {
        SshUserInfo first = userInfo(1);
        SshUserInfo second = userInfo(2);

        first.onPasswordRequest("password for 1", acceptor);
        second.onPassphraseRequest("passphrase for 2", acceptor);

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals("action_prompt_password", shown.getAction());
        assertEquals(1, shown.getIntExtra("extra_session_id", -1));
        // Session 2's passphrase prompt was requested as well, but nothing more is started while
        // session 1's dialog is still open.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Ending session 1 frees the queue, which then starts the waiting prompt of session 2.
        first.onSessionFinished();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("action_prompt_passphrase", next.getAction());
        assertEquals(2, next.getIntExtra("extra_session_id", -1));
    }

    @Test
    public void successWithoutADialogConnectsWithoutShowingOne() {
        SshUserInfo info = userInfo(3);
        boolean[] connected = new boolean[1];
        // The transport lambda only sets the flag, so the test can see that success reached the
        // transport.
        info.setTransport(() -> connected[0] = true);

        info.finishSuccessfully();

        assertTrue(connected[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
