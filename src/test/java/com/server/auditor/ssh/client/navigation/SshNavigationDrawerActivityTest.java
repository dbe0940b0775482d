package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hosts.HostsFragment;
import com.server.auditor.ssh.client.fragments.identity.IdentityListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher opens the hosts list in the content frame, and the drawer switches sections.
 */
@RunWith(RobolectricTestRunner.class)
public class SshNavigationDrawerActivityTest {

    @Test
    public void startsOnTheHostsAndTheDrawerOpensTheKeychain() {
        SshNavigationDrawerActivity activity = Launcher.start();
        Fragment shown = Launcher.shown(activity);
        assertTrue(String.valueOf(shown), shown instanceof HostsFragment);

        Launcher.openSection(activity, R.id.keychains_nav_item);
        shown = Launcher.shown(activity);
        assertTrue(String.valueOf(shown), shown instanceof IdentityListFragment);
    }
}
