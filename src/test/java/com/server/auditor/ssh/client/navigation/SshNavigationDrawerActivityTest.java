package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.editor.host.CreateHostFragment;
import com.server.auditor.ssh.client.fragments.hosts.HostsFragment;
import com.server.auditor.ssh.client.fragments.identity.IdentityListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher opens the hosts list in the content frame, back leaves an editor, and the drawer
 * switches sections.
 */
@RunWith(RobolectricTestRunner.class)
public class SshNavigationDrawerActivityTest {

    @Test
    public void startsOnTheHostsAndTheDrawerOpensTheKeychain() {
        SshNavigationDrawerActivity activity = Launcher.start();
        Fragment shown = Launcher.shown(activity);
        assertTrue(String.valueOf(shown), shown instanceof HostsFragment);

        Launcher.clickFabMenuButton(activity, R.string.new_host_menu_item);
        assertTrue(Launcher.shown(activity) instanceof CreateHostFragment);
        activity.onBackPressed();
        assertTrue(Launcher.shown(activity) instanceof HostsFragment);

        // the new-item hotkey (ctrl+shift+N by default) opens the editor and says so
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N, 0,
                KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
        Launcher.idle();
        assertTrue(Launcher.shown(activity) instanceof CreateHostFragment);
        assertEquals(activity.getString(R.string.hotkey_new_host_toast), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();

        Launcher.openSection(activity, R.id.keychains_nav_item);
        shown = Launcher.shown(activity);
        assertTrue(String.valueOf(shown), shown instanceof IdentityListFragment);
    }
}
