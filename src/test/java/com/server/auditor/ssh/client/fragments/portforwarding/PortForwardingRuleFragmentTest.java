/*
 * Runs the rule screens inside the full navigation activity, reading results back through the
 * app's database adapters. One test goes from the rules list through the host picker and form to
 * the rules table, then edits and deletes through the list's long-press actions. The other starts
 * an in-process Apache SSHD server on loopback, stores a host and a local rule pointing back at
 * that server, taps the rule, answers the host key question and reads through the forwarded port.
 * Form fields are found by walking the view tree under the content frame, not by id.
 */
package com.server.auditor.ssh.client.fragments.portforwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.fragments.hostpicker.HostListFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Port forwarding rules: one made on an SSH host picked from the hosts, changed (its port and
 * type) and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PortForwardingRuleFragmentTest {

    /**
     * Set only by the forwarding test; the other test leaves it null, which tearDown checks.
     */
    private SshServer server;

    @After
    public void tearDown() throws Exception {
        // Runs the session manager's logged-in hook after each test before stopping the server;
        // stop(true) asks Apache SSHD to close at once rather than wait for its sessions.
        SessionManager.getInstance().onUserLoggedIn();
        if (server != null) {
            server.stop(true);
        }
    }

    /**
     * Polls until the condition holds or 30 seconds pass, calling Launcher.idle() and sleeping 25
     * ms between tries, so there are at most about 1200 polls. The assert evaluates the condition
     * once more, so a lambda with side effects runs again and must still answer true then.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            Launcher.idle();
            Thread.sleep(25);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Depth-first, pre-order walk: a group is checked before its children, so matches come out in
     * layout order. Subclasses match too, so asking for TextView also yields every EditText.
     */
    private static void collect(View view, List<View> found, Class<?> type) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found, type);
            }
        }
    }

    /** The form's fields in layout order: bound address, local port, destination host and port. */
    private static List<View> fields(SshNavigationDrawerActivity activity) {
        List<View> fields = new ArrayList<>();
        collect(activity.findViewById(R.id.content_frame), fields, EditText.class);
        return fields;
    }

    /**
     * Clicks every plain TextView whose text is the Save string. EditText is skipped, so a field
     * holding that word is never clicked. Launcher.idle() follows before the caller reads the
     * database.
     */
    private static void save(SshNavigationDrawerActivity activity) {
        List<View> texts = new ArrayList<>();
        collect(activity.findViewById(R.id.content_frame), texts, TextView.class);
        for (View text : texts) {
            if (!(text instanceof EditText) && activity.getString(R.string.save).equals(((TextView) text).getText().toString())) {
                text.performClick();
            }
        }
        Launcher.idle();
    }

    @Test
    public void createsEditsAndDeletesALocalRuleOnAHost() {
        // One stored host gives the host picker a row 0 to tap.
        AppComponent.getInstance().createHostPersister(AppComponent.getInstance().getSyncServiceHelper())
                .saveHost(new Host("gw.example.org", "gateway", new SshProperties()));
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.openSection(activity, R.id.pf_rules_nav_item);
        assertTrue(Launcher.shown(activity) instanceof PortForwardingListFragment);
        Launcher.clickFab(activity);
        assertTrue(Launcher.shown(activity) instanceof PortForwardingRuleFragment);

        activity.findViewById(R.id.host_picker_root).performClick();
        HostListFragment hosts = (HostListFragment) Launcher.shown(activity);
        Launcher.tap(hosts, 0);
        assertTrue(Launcher.shown(activity) instanceof PortForwardingRuleFragment);
        // Index 0 is left as the form fills it; only the local port and destination fields are
        // typed.
        List<View> fields = fields(activity);
        ((EditText) fields.get(1)).setText("8080");
        ((EditText) fields.get(2)).setText("db.internal");
        ((EditText) fields.get(3)).setText("5432");
        save(activity);

        List<RuleDBModel> rules = AppComponent.getInstance().getPFRulesDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, rules.size());
        // With the spinner untouched, the rule is stored with the local type text.
        assertEquals("Local Rule", rules.get(0).getType());
        assertEquals(8080, rules.get(0).getLocalPort());
        assertEquals("db.internal", rules.get(0).getHost());
        assertEquals(5432, rules.get(0).getRemotePort());

        PortForwardingListFragment list = (PortForwardingListFragment) Launcher.shown(activity);
        assertEquals(1, list.getAdapter().getCount());
        // Edit and delete come from the action started by a long press on row 0.
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.edit);
        assertTrue(Launcher.shown(activity) instanceof PortForwardingRuleFragment);
        ((EditText) fields(activity).get(1)).setText("9090");
        List<View> spinners = new ArrayList<>();
        collect(activity.findViewById(R.id.content_frame), spinners, Spinner.class);
        ((Spinner) spinners.get(0)).setSelection(1);
        Launcher.idle();
        save(activity);
        rules = AppComponent.getInstance().getPFRulesDBAdapter().getItemListWhichNotDeleted();
        assertEquals(9090, rules.get(0).getLocalPort());
        assertEquals("Remote Rule", rules.get(0).getType());

        list = (PortForwardingListFragment) Launcher.shown(activity);
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.delete);
        assertEquals(0, AppComponent.getInstance().getPFRulesDBAdapter().getItemListWhichNotDeleted().size());
    }

    @Test
    public void aTapOnARuleStartsItOverSsh() throws Exception {
        // Port 0 lets the server pick a free loopback port. getPort() after start() returns the
        // bound port, which both the host and the rule use.
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Accepts only the user and password given to the identity below. The forwarding filter
        // lets the server open the forward the rule asks for.
        server.setPasswordAuthenticator((user, password, session) -> "bob".equals(user) && "pw".equals(password));
        server.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        server.start();
        SshNavigationDrawerActivity activity = Launcher.start();
        SshProperties ssh = new SshProperties();
        ssh.setPort(server.getPort());
        ssh.setIdentity(new Identity("bob", "pw", null, false));
        int hostId = AppComponent.getInstance().createHostPersister(AppComponent.getInstance().getSyncServiceHelper())
                .saveHost(new Host("127.0.0.1", "forwarder", ssh));
        int localPort;
        // Finds a free port for the rule's local end; the socket closes on leaving the block, so
        // the app can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            localPort = socket.getLocalPort();
        }
        // The rule forwards a local port to the SSH server's own port, whose greeting proves the way.
        long ruleId = AppComponent.getInstance().getPFRulesDBAdapter().add(
                new RuleDBModel(hostId, "Local Rule", "127.0.0.1", localPort, "127.0.0.1", server.getPort()));

        Launcher.openSection(activity, R.id.pf_rules_nav_item);
        Launcher.tap((PortForwardingListFragment) Launcher.shown(activity), 0);

        // Each getNextStartedActivity call removes one intent from the queue. The prompt is kept
        // in the array so the lambda stays true when the final assert calls it again.
        Intent[] prompt = new Intent[1];
        await("host key question", () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && "action_prompt_yes_no".equals(intent.getAction())) {
                prompt[0] = intent;
            }
            return prompt[0] != null;
        });
        // Builds the prompt activity from that intent and presses the positive button of its
        // latest dialog, accepting the server's host key.
        Robolectric.buildActivity(SshUserInfoActivity.class, prompt[0]).setup();
        Launcher.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The rule id is a long while the active rule set holds ints, hence the cast. The rule
        // must be listed as active and its background session must be connected.
        await("rule started", () -> SessionManager.getInstance().getActiveRules().contains((int) ruleId)
                && SessionManager.getInstance().getBackgroundSession(ruleId).isConnected());
        // An SSH server's identification starts with the four ASCII bytes SSH-, so reading them
        // through the local port shows the forward reaches the server. readFully blocks until all
        // four arrive, bounded by the 30-second read timeout.
        try (Socket socket = new Socket("127.0.0.1", localPort)) {
            socket.setSoTimeout(30000);
            byte[] greeting = new byte[4];
            new DataInputStream(socket.getInputStream()).readFully(greeting);
            assertEquals("SSH-", new String(greeting, StandardCharsets.US_ASCII));
        }
    }
}
