/*
 * Tests log in and turn on pro mode through AppSession before starting the activity. tearDown
 * turns both off again and runs SessionManager's logged-in hook, so these flags do not carry into
 * the next test. The first test goes from the list to the editor and back, using the toolbar save
 * and the list's long-press actions, and checks the snippet database after each step. The second
 * opens a local /bin/sh terminal, runs a stored snippet on it through the terminal picker and
 * polls that session's screen.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.fragments.terminals.ActiveConnectionsFragment;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.util.LocalUriHolder;
import com.valmenex.terminal.session2.TerminalSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The snippets of a premium account: made, run on the open terminals, renamed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnippetsListFragmentTest {

    @After
    public void tearDown() {
        SessionManager.getInstance().onUserLoggedIn();
        AppSession.getInstance().setLoggedIn(false);
        AppSession.getInstance().setProMode(false);
    }

    private static void type(SshNavigationDrawerActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Polls up to 30 seconds in 25 ms steps, calling Launcher.idle() each time. The assert
     * evaluates the condition once more at the end.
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
     * Pulls one started intent on every poll and shows any success intent through the user-info
     * activity, advancing the looper one second. opened[0] stays set once the terminal intent is
     * found, so the final assert call still answers true.
     */
    private static Intent awaitTerminal() throws InterruptedException {
        Intent[] opened = new Intent[1];
        await("terminal opened", () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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

    @Test
    public void createsRunsEditsAndDeletesASnippet() {
        // Both flags are set before the activity starts and are cleared again in tearDown.
        AppSession.getInstance().setLoggedIn(true);
        AppSession.getInstance().setProMode(true);
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.openSection(activity, R.id.snippets_nav_item);
        assertTrue(Launcher.shown(activity) instanceof SnippetsListFragment);

        Launcher.clickFab(activity);
        assertTrue(Launcher.shown(activity) instanceof SnippetEditFragment);
        type(activity, R.id.editForTitleOfSnippet, "uptime");
        type(activity, R.id.editForSnippetScript, "uptime");
        // The toolbar save stores the snippet and returns to the list, where it is row 0.
        Launcher.clickToolbarItem(activity, R.id.save);
        List<SnippetItem> snippets = AppComponent.getInstance().getSnippetDBAdapter().getAllSnippetItems();
        assertEquals(1, snippets.size());
        assertEquals("uptime", snippets.get(0).getTitle());

        SnippetsListFragment list = (SnippetsListFragment) Launcher.shown(activity);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping a snippet opens the list of active connections to run it on.
        Launcher.tap(list, 0);
        assertTrue(Launcher.shown(activity) instanceof ActiveConnectionsFragment);

        // The section is reopened to get back to the snippets list before editing.
        Launcher.openSection(activity, R.id.snippets_nav_item);
        list = (SnippetsListFragment) Launcher.shown(activity);
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.edit);
        assertTrue(Launcher.shown(activity) instanceof SnippetEditFragment);
        type(activity, R.id.editForTitleOfSnippet, "load");
        Launcher.clickToolbarItem(activity, R.id.save);
        assertEquals("load", AppComponent.getInstance().getSnippetDBAdapter().getAllSnippetItems().get(0).getTitle());

        list = (SnippetsListFragment) Launcher.shown(activity);
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.delete);
        assertEquals(0, AppComponent.getInstance().getSnippetDBAdapter().getAllSnippetItems().size());
    }

    @Test
    public void aSnippetRunsInThePickedTerminal() throws Exception {
        AppSession.getInstance().setLoggedIn(true);
        AppSession.getInstance().setProMode(true);
        SshNavigationDrawerActivity activity = Launcher.start();
        AppComponent.getInstance().getSnippetDBAdapter().add(new SnippetDBModel("sum", "echo snip-$((3*4))"));
        // A local shell host on the app's local URI host. The terminal intent carries the session
        // id as parameter_history, and -1 is read if it is absent.
        TerminalLauncher.connect(activity, new Host(LocalUriHolder.getLocalUri().getHost(), "shell",
                new LocalProperties("/bin/sh")));
        int sessionId = awaitTerminal().getIntExtra("parameter_history", -1);
        TerminalSession session = SessionManager.getInstance().getTerminalSession(sessionId);

        Launcher.openSection(activity, R.id.snippets_nav_item);
        Launcher.tap((SnippetsListFragment) Launcher.shown(activity), 0);
        AbsListView terminals = (AbsListView) activity.findViewById(R.id.listView);
        assertEquals(1, terminals.getCount());
        // The click passes a newly built row view for position 0, the one open terminal.
        terminals.performItemClick(terminals.getAdapter().getView(0, null, terminals), 0, 0);
        Launcher.idle();

        // Running the snippet starts the terminal activity again with the same session id.
        assertEquals(sessionId, awaitTerminal().getIntExtra("parameter_history", -1));
        // The shell expands $((3*4)) to 12, so snip-12 appears only as output.
        await("snippet output", () -> Launcher.screen(session).contains("snip-12"));
    }
}
