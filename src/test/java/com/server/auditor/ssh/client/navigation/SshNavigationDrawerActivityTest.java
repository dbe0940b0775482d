/*
 * Runs the launcher activity through the Launcher helpers, each of which idles the main looper
 * after acting so fragment transactions have finished before the content frame is read. The first
 * test walks the hosts list, the host editor, the new-host hotkey and every visible drawer item.
 * The second feeds in a VIEW intent carrying an ssh URI and reads the saved host back from the
 * database adapter.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;

import com.server.auditor.ssh.client.AppStart;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.fragments.editor.host.CreateHostFragment;
import com.server.auditor.ssh.client.fragments.hosts.HostsFragment;
import com.server.auditor.ssh.client.fragments.identity.IdentityListFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launcher opens the hosts list in the content frame, back leaves an editor, and the drawer
 * switches sections; an ssh:// link saves its host.
 */
@RunWith(RobolectricTestRunner.class)
public class SshNavigationDrawerActivityTest {

    @Test
    public void startsOnTheHostsAndTheDrawerOpensTheKeychain() {
        SshNavigationDrawerActivity activity = Launcher.start();
        Fragment shown = Launcher.shown(activity);
        // The fragment's string is the failure message, naming what was shown instead.
        assertTrue(String.valueOf(shown), shown instanceof HostsFragment);

        Launcher.clickFabMenuButton(activity, R.string.new_host_menu_item);
        assertTrue(Launcher.shown(activity) instanceof CreateHostFragment);
        // Back pops the editor off the content frame and brings the hosts list back.
        activity.onBackPressed();
        assertTrue(Launcher.shown(activity) instanceof HostsFragment);

        // the new-item hotkey (ctrl+shift+N by default) opens the editor and says so
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N, 0,
                KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
        // The key event only queues the fragment change and the toast, so the looper is idled
        // before checking.
        Launcher.idle();
        assertTrue(Launcher.shown(activity) instanceof CreateHostFragment);
        assertEquals(activity.getString(R.string.hotkey_new_host_toast), ShadowToast.getTextOfLatestToast());
        // The editor is closed again so the drawer walk starts from the hosts list.
        activity.onBackPressed();

        Launcher.openSection(activity, R.id.keychains_nav_item);
        shown = Launcher.shown(activity);
        assertTrue(String.valueOf(shown), shown instanceof IdentityListFragment);

        // every item that the drawer shows opens a screen of its own
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Collecting fragment classes in a set means that two items opening the same screen would
        // leave the set smaller than the visible count; hidden items are skipped.
        Set<Class<?>> screens = new HashSet<>();
        int visible = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                visible++;
                Launcher.openSection(activity, menu.getItem(i).getItemId());
                screens.add(Launcher.shown(activity).getClass());
            }
        }
        assertEquals(screens.toString(), visible, screens.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anSshLinkWithoutAPortSavesItsHostOnTheDefaultPort() {
        // This test builds the activity itself rather than through Launcher.start, so the services
        // are hosted here first.
        AppStart.hostServices();
        Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://carol@127.0.0.1"))).setup();
        Launcher.idle();
        // The login callback runs before the hosts are read; the test then expects exactly one
        // host, with the user taken from the URI and port 22 filled in for the missing port.
        SessionManager.getInstance().onUserLoggedIn();

        List<Host> hosts = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter();
        assertEquals(1, hosts.size());
        assertEquals("carol", hosts.get(0).getSshProperties().getUser());
        assertEquals(Integer.valueOf(22), hosts.get(0).getSshProperties().getPort());
    }
}
