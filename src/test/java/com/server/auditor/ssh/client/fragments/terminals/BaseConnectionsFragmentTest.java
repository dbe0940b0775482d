/*
 * Drives the active connections screen through a complete cycle on Robolectric. It opens two local
 * shell terminals through TerminalLauncher, mounts BaseConnectionsFragment with an
 * ActiveConnectionAdapter, and checks that each row's title is the connection alias. It then
 * checks that tapping a row starts an activity carrying that connection's id, and that the
 * close-all menu item ends the terminal sessions. setUp binds the SessionManager singleton to a
 * freshly built SessionStorageService before any connection is made, and tearDown calls the
 * singleton again after each test.
 */
package com.server.auditor.ssh.client.fragments.terminals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid2.ActiveConnectionAdapter;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.interfaces.ConnectionSelectionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.util.LocalUriHolder;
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
 * The active connections screen lists the open terminals by their hosts, opens the tapped one, and
 * closes all.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseConnectionsFragmentTest {

    /**
     * Polls for up to 30 s, running pending main-looper work and sleeping 25 ms between checks.
     * The final assertTrue evaluates the condition one more time, so a condition with side effects
     * runs at least twice, and the failure message is the `what` label.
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
     * Returns the first started intent that targets TerminalActivity, consuming started intents
     * until one appears.
     */
    private Intent awaitTerminal() throws InterruptedException {
        Intent[] opened = new Intent[1];
        await("terminal opened", () -> {
            // Once an intent is captured, later evaluations fetch nothing, so the extra check in
            // await's final assert cannot consume another started intent and still returns true.
            Intent intent = opened[0] != null ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && TerminalActivity.class.getName().equals(intent.getComponent().getClassName())) {
                opened[0] = intent;
            } else if (intent != null && "action_success".equals(intent.getAction())) {
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    @Before
    public void setUp() {
        // The session is given a 32-byte AES local key before any service or connection work runs.
        AppSession.getInstance().setLocalKey(new SecretKeySpec(new byte[32], "AES"));
        SessionStorageService service = Robolectric.buildService(SessionStorageService.class).create().get();
        // The binder from the real service is passed to the singleton, so SessionManager works
        // against this instance for the whole test.
        SessionManager.getInstance().onServiceConnected(null, service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // SessionManager is process-wide, so this call runs on it after every test.
        SessionManager.getInstance().onUserLoggedIn();
    }

    @Test
    public void listsOpensAndClosesTheOpenTerminals() throws Exception {
        Activity hosts = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the hosts one at a time, waiting for each terminal before starting the next, so
        // the adapter later holds exactly two connections in a known order.
        for (String alias : new String[]{"first", "second"}) {
            TerminalLauncher.connect(hosts, new Host(LocalUriHolder.getLocalUri().getHost(), alias,
                    new LocalProperties("/bin/sh")));
            awaitTerminal();
        }

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ActiveConnectionAdapter adapter = new ActiveConnectionAdapter(activity);
        final BaseConnectionsFragment fragment = new BaseConnectionsFragment();
        fragment.setAdapter(adapter);
        // The reload callback refreshes the adapter and hands the fragment the manager's current
        // active connections; the selection listener ignores every event.
        fragment.setConnectionActions(new ConnectionActions(activity, () -> {
            adapter.reloadConnections();
            adapter.notifyDataSetChanged();
            fragment.setConnections(SessionManager.getInstance().getActiveConnections());
        }, new ConnectionSelectionListener() {
            @Override
            public void onHostSelected(UsedHost usedHost) {
            }

            @Override
            public void onConnectionSelected(Connection connection) {
            }

            @Override
            public void onConnectionLongClick(Connection connection) {
            }
        }));
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        // The fragment transaction commits asynchronously, so the looper is idled before the
        // adapter's row count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getCount());

        AbsListView list = (AbsListView) activity.findViewById(R.id.listView);
        // each row shows its host
        for (int i = 0; i < 2; i++) {
            // A null convertView forces a fresh row to be inflated for position i.
            TextView title = adapter.getView(i, null, list).findViewById(R.id.header_text);
            assertEquals(adapter.getConnection(i).getAlias(), title.getText().toString());
        }
        // The id is narrowed to int because the started intent's extra is read back with
        // getIntExtra.
        int secondId = (int) adapter.getConnection(1).getId();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The -1 default makes a missing extra fail the comparison instead of matching a real id.
        assertEquals(secondId, shadowOf(activity).getNextStartedActivity().getIntExtra("parameter_history", -1));

        // a host with no protocol waits for the user to pick one and has no terminal yet; closing
        // all still stops the open terminals and empties the list
        TerminalLauncher.connectWithoutCallback(hosts, new Host("db.example.org"));
        // The session is fetched before closing, because after close-all the manager's session
        // collection is asserted to be empty.
        TerminalSession second = SessionManager.getInstance().getTerminalSession(secondId);
        shadowOf(activity).clickMenuItem(BaseConnectionsFragment.MENU_CLOSE_ALL);
        assertNotNull(second.getEndDate());
        assertTrue(SessionManager.getInstance().getTerminalSessions().isEmpty());
    }
}
