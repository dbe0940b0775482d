/*
 * Opens the terminals section through Launcher and flips its ViewFlipper with the toolbar's
 * change_view item. It then switches to the hosts section and back, checking that the flipped
 * child index was written to the "LastViewMode" preference and that the reopened fragment shows it
 * again.
 */
package com.server.auditor.ssh.client.fragments.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.preference.PreferenceManager;
import android.widget.ViewFlipper;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The terminals screen switches between list and grid, and keeps the choice for the next time.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchViewFragmentTest {

    @Test
    public void switchesTheViewModeAndKeepsIt() {
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.openSection(activity, R.id.terminals_nav_item);
        SwitchViewFragment terminals = (SwitchViewFragment) Launcher.shown(activity);
        ViewFlipper flipper = (ViewFlipper) terminals.getView().findViewById(R.id.view_mode_flipper);
        // The starting child is recorded so the check holds whichever mode is the default.
        int before = flipper.getDisplayedChild();

        Launcher.clickToolbarItem(activity, R.id.change_view);
        int after = flipper.getDisplayedChild();
        assertNotEquals(before, after);

        // The preference is read after the section is left, and must equal the flipped child's
        // index; -1 means it was never written.
        Launcher.openSection(activity, R.id.hosts_nav_item);
        assertEquals(after, PreferenceManager.getDefaultSharedPreferences(activity).getInt("LastViewMode", -1));
        Launcher.openSection(activity, R.id.terminals_nav_item);
        // The fragment is looked up again after reopening rather than reusing the earlier
        // reference.
        terminals = (SwitchViewFragment) Launcher.shown(activity);
        assertEquals(after, ((ViewFlipper) terminals.getView().findViewById(R.id.view_mode_flipper)).getDisplayedChild());
    }
}
