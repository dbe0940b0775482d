package com.server.auditor.ssh.client.fragments.snippets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.fragments.terminals.ActiveConnectionsFragment;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The snippets of a premium account: made, run on the open terminals, renamed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SnippetsListFragmentTest {

    @After
    public void tearDown() {
        AppSession.getInstance().setLoggedIn(false);
        AppSession.getInstance().setProMode(false);
    }

    private static void type(SshNavigationDrawerActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void createsRunsEditsAndDeletesASnippet() {
        AppSession.getInstance().setLoggedIn(true);
        AppSession.getInstance().setProMode(true);
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.openSection(activity, R.id.snippets_nav_item);
        assertTrue(Launcher.shown(activity) instanceof SnippetsListFragment);

        Launcher.clickFab(activity);
        assertTrue(Launcher.shown(activity) instanceof SnippetEditFragment);
        type(activity, R.id.editForTitleOfSnippet, "uptime");
        type(activity, R.id.editForSnippetScript, "uptime");
        Launcher.clickToolbarItem(activity, R.id.save);
        List<SnippetItem> snippets = AppComponent.getInstance().getSnippetDBAdapter().getAllSnippetItems();
        assertEquals(1, snippets.size());
        assertEquals("uptime", snippets.get(0).getTitle());

        SnippetsListFragment list = (SnippetsListFragment) Launcher.shown(activity);
        assertEquals(1, list.getAdapter().getCount());
        Launcher.tap(list, 0);
        assertTrue(Launcher.shown(activity) instanceof ActiveConnectionsFragment);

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
}
