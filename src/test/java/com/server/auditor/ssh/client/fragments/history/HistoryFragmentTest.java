/*
 * Two tests over the history section, driven through Launcher on a Robolectric looper. The first
 * seeds one connection record, checks its listed title, copies it into a saved host through
 * ReplicateHostFragment, reads label and value pairs on the details screen and clears the history.
 * The second starts an Apache MINA SSH server on a free loopback port that takes one user's public
 * key. It saves a host whose key and group supply the login, reconnects from the details screen,
 * answers the yes/no prompt and runs a shell command in the terminal. The helpers poll with
 * idling, catch started activities and search the details views.
 */
package com.server.auditor.ssh.client.fragments.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.fragments.editor.host.ReplicateHostFragment;
import com.server.auditor.ssh.client.groupconfig.GroupSshConfigurator;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.transport.ssh.keys.KeyPairGenerator2;
import com.valmenex.terminal.transport.ssh.keys.KeyType;

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.security.PublicKey;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The connection history: an entry shows its host, opens its details, is added to the hosts, and
 * the history is cleared; an entry of a saved host reconnects with that host's key and its group's
 * user and port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryFragmentTest {

    /**
     * Set only by the reconnect test; tearDown stops it when present.
     */
    private SshServer server;

    @After
    public void tearDown() throws Exception {
        SessionManager.getInstance().onUserLoggedIn();
        if (server != null) {
            // Passing true stops the server immediately rather than waiting for open sessions to
            // close.
            server.stop(true);
        }
    }

    /**
     * Polls for up to 30 seconds with a 25 ms sleep between checks, about 1200 rounds at most.
     * Each round runs Launcher.idle so posted main-thread work progresses while background work
     * completes. The final assertion fails with the given message if the condition never held.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            Launcher.idle();
            Thread.sleep(25);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Waits for a started activity of this action, running the connected notice on the way. */
    private static Intent awaitStarted(String action) throws InterruptedException {
        // A one-element array lets the lambda store the matching intent, since captured locals
        // must be effectively final.
        Intent[] started = new Intent[1];
        await("started " + action, () -> {
            // Each call consumes one started intent, so an intent that neither matches nor is a
            // success notice is dropped.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The match is on the action, or on the component's class name when the action is
            // null, so callers pass either form.
            if (intent != null && action.equals(intent.getAction() != null ? intent.getAction()
                    : intent.getComponent().getClassName())) {
                started[0] = intent;
            } else if (intent != null && "action_success".equals(intent.getAction())) {
                // A success notice is run through SshUserInfoActivity and the main looper is
                // advanced a second, so its delayed work runs before polling goes on.
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * Shows the prompt through SshUserInfoActivity and returns the latest dialog; the cast fails
     * if that dialog is not an AlertDialog.
     */
    private static AlertDialog answer(Intent prompt) {
        Robolectric.buildActivity(SshUserInfoActivity.class, prompt).setup();
        Launcher.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The text beside the label of this text in the details. */
    private static String valueOf(View view, String label) {
        // A label and its value share a parent, with the value as child 1, so the value is read
        // from the label's parent.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return ((TextView) ((ViewGroup) view.getParent()).getChildAt(1)).getText().toString();
        }
        // The search is depth first and the first match wins; null means no TextView in this
        // subtree carries the label.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String value = valueOf(((ViewGroup) view).getChildAt(i), label);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @Test
    public void showsDetailsAddsAnEntryToTheHostsAndClearsTheHistory() throws Exception {
        SshProperties ssh = new SshProperties();
        // Port 2022 is set on the recorded host so the copy saved from history can be checked for
        // it.
        ssh.setPort(2022);
        // The record is stored before launch, so the history list should show exactly one entry.
        AppComponent.getInstance().getLastConnectionDBAdapter().add(
                new LastConnectionDbModel(new ActiveConnection(new Host("gw.example.org", "gw", ssh))));

        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.openSection(activity, R.id.histories_nav_item);
        // the list loads in the background
        await("history listed", () -> ((HistoryFragment) Launcher.shown(activity)).getAdapter().getCount() == 1);
        HistoryFragment list = (HistoryFragment) Launcher.shown(activity);
        // The row view is built without a parent just to read its header text, which is the host's
        // alias.
        TextView title = list.getAdapter().getView(0, null, null).findViewById(R.id.header_text);
        assertEquals("gw", title.getText().toString());

        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.add_to_host);
        assertTrue(Launcher.shown(activity) instanceof ReplicateHostFragment);
        Launcher.clickToolbarItem(activity, R.id.save);
        // The only saved host, holding the address and port copied from the history entry.
        Host host = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter().get(0);
        assertEquals("gw.example.org", host.getHost());
        assertEquals(Integer.valueOf(2022), host.getSshProperties().getPort());

        list = (HistoryFragment) Launcher.shown(activity);
        Launcher.tap(list, 0);
        assertTrue(Launcher.shown(activity) instanceof HistoryDetailsFragment);
        // each value stands beside its label
        View details = Launcher.shown(activity).getView();
        assertEquals("ssh", valueOf(details, "Type"));
        // The expected date comes from HistoryUtils for the same entry, so the comparison does not
        // depend on the clock or its formatting.
        assertEquals(HistoryUtils.createItemBundle(activity, (UsedHost) list.getAdapter().getItem(0)).getString("relative_date"),
                valueOf(details, "Date"));

        // The section is reopened before its toolbar offers clear_all_connections; the dialog's
        // positive button confirms it.
        Launcher.openSection(activity, R.id.histories_nav_item);
        Launcher.clickToolbarItem(activity, R.id.clear_all_connections);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        assertEquals(0, AppComponent.getInstance().getLastConnectionDBAdapter().getItemListWhichNotDeleted().size());
    }

    @Test
    public void reconnectOpensATerminalToTheEntrysHost() throws Exception {
        // Port 0 lets the system choose a free port, read back later with getPort; the host key is
        // generated on start.
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setKeyboardInteractiveAuthenticator(null);
        // Each shell is an interactive /bin/sh, so the machine running the test needs one.
        server.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh", "-i"));
        StringBuffer publicKey = new StringBuffer();
        StringBuffer privateKey = new StringBuffer();
        // Generates a 256-bit ECDSA pair as text into the two buffers; the public half is parsed
        // back into the key the server accepts.
        assertTrue(new KeyPairGenerator2(256, KeyType.ECDSA, null).generateKeyPair(publicKey, privateKey));
        PublicKey allowed = AuthorizedKeyEntry.parseAuthorizedKeyEntry(publicKey.toString().trim())
                .resolvePublicKey(null, PublicKeyEntryResolver.FAILING);
        // Login succeeds only for the group identity's username presented with that exact public
        // key.
        server.setPublickeyAuthenticator((user, key, session) -> "alice".equals(user) && KeyUtils.compareKeys(allowed, key));
        server.start();
        SshNavigationDrawerActivity activity = Launcher.start();
        // the entry, as the launcher recorded it, of a saved host whose identity has a keychain key
        // and a password that the server does not take, in a group that gives the user and port
        AppComponent component = AppComponent.getInstance();
        SshRemoteConfigDBModel groupSsh = new SshRemoteConfigDBModel();
        // The group's config carries the server's port and an identity holding only a username.
        groupSsh.setPort(server.getPort());
        groupSsh.setIdentityId(component.getIdentityApiAdapter().postItem(new IdentityDBModel("alice", null, null, null, false)));
        GroupDBModel group = new GroupDBModel("Team");
        group.setSshConfigId(component.getSshConfigApiAdapter().postItem(groupSsh));
        // The id returned by the insert is written back on the model, so the host saved below
        // references the stored group.
        group.setIdInDatabase(component.getGroupApiAdapter().postItem(group));
        SshKeyDBModel key = new SshKeyDBModel("laptop", null, privateKey.toString(), publicKey.toString());
        key.setIdInDatabase(component.getSshKeyApiAdapter().postItem(key));
        SshProperties ssh = new SshProperties();
        // The host's identity has no username, only the password and the key, so the username must
        // come from the group.
        ssh.setIdentity(new Identity(null, "secret", key, false));
        int hostId = component.createHostPersister(component.getSyncServiceHelper())
                .saveHost(new Host("127.0.0.1", "loop", ssh, null, null, group, null));
        // The record is made from the host after patching, so it already carries the group's port
        // and username.
        component.getLastConnectionDBAdapter().add(new LastConnectionDbModel(new ActiveConnection(
                GroupSshConfigurator.patchHostSshConfig(component.getHostDBAdapter().getApplicationModel(hostId)))));

        Launcher.openSection(activity, R.id.histories_nav_item);
        await("history listed", () -> ((HistoryFragment) Launcher.shown(activity)).getAdapter().getCount() == 1);
        Launcher.tap((HistoryFragment) Launcher.shown(activity), 0);
        HistoryDetailsFragment details = (HistoryDetailsFragment) Launcher.shown(activity);
        // The details show the password masked rather than as its text.
        assertEquals("\u2022\u2022\u2022\u2022\u2022\u2022", valueOf(details.getView(), "Password"));
        details.reconnectButton.performClick();

        // The first started activity must be the yes/no prompt; confirming it lets the connection
        // go on.
        answer(awaitStarted("action_prompt_yes_no")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The terminal intent carries the session id in "parameter_history", or -1 if absent, and
        // it must match the details' connection id.
        int sessionId = awaitStarted(TerminalActivity.class.getName()).getIntExtra("parameter_history", -1);
        assertEquals(sessionId, details.getConnectionId());
        // The live connection uses the server's port, which only the group's config supplied.
        assertEquals(Integer.valueOf(server.getPort()),
                SessionManager.getInstance().getActiveConnection(sessionId).getSshProperties().getPort());
        TerminalSession session = SessionManager.getInstance().getTerminalSession(sessionId);
        // The input holds "$((5*5))" rather than 25, so "re-25" on screen means the remote shell
        // evaluated the command instead of just echoing the input.
        session.write("echo re-$((5*5))\n");
        await("command output", () -> Launcher.screen(session).contains("re-25"));
    }
}
