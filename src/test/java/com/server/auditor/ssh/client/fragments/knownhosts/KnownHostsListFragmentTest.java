/*
 * Covers the known hosts section, starting from one entry stored directly in its table. Tapping
 * the entry opens its detail screen. The add-to-host action opens the host editor, and the saved
 * host takes its address and port from the entry's name. The delete action then removes the entry.
 * The section is opened again before each step because the screens in between replace the list.
 */
package com.server.auditor.ssh.client.fragments.knownhosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.fragments.editor.host.EditHostFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The known hosts list: an entry shows its key, becomes a host, and is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class KnownHostsListFragmentTest {

    @Test
    public void showsDetailsAddsToTheHostsAndDeletesAKnownHost() {
        // The name is in the bracketed host:port form; the host created from it must split it into
        // the address and port 2200.
        AppComponent.getInstance().getKnownHostsDBAdapter().add(new KnownHostsDBModel("[kh.example.org]:2200",
                "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIGq0Rn2sQ9m3cWmXzV8gJqf4b3Yk1n7c2dE5fT6hU8iW"));

        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.openSection(activity, R.id.known_hosts_nav_item);
        KnownHostsListFragment list = (KnownHostsListFragment) Launcher.shown(activity);
        assertEquals(1, list.getAdapter().getCount());

        // A plain tap opens the detail screen rather than starting the action mode.
        Launcher.tap(list, 0);
        assertTrue(Launcher.shown(activity) instanceof KnownHostInfoFragment);

        Launcher.openSection(activity, R.id.known_hosts_nav_item);
        list = (KnownHostsListFragment) Launcher.shown(activity);
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.add_to_host);
        assertTrue(Launcher.shown(activity) instanceof EditHostFragment);
        // Saving the editor unchanged shows that it was already filled in from the entry.
        Launcher.clickToolbarItem(activity, R.id.save);
        // Row 0 is the only stored host, the one just saved.
        Host host = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter().get(0);
        assertEquals("kh.example.org", host.getHost());
        assertEquals(Integer.valueOf(2200), host.getSshProperties().getPort());

        Launcher.openSection(activity, R.id.known_hosts_nav_item);
        list = (KnownHostsListFragment) Launcher.shown(activity);
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.delete);
        // Deleting leaves the not-deleted list of known hosts empty.
        assertEquals(0, AppComponent.getInstance().getKnownHostsDBAdapter().getItemListWhichNotDeleted().size());
    }
}
