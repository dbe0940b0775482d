/*
 * Creates a local terminal host through the new-local editor with a chosen alias and shell path,
 * then checks the stored record. It reopens that host from the hosts list, which must load the
 * same path. Renaming it there must update the one record rather than add another. Each step works
 * on whatever screen the previous save left on show.
 */
package com.server.auditor.ssh.client.fragments.localconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.fragments.editor.local.EditLocalFragment;
import com.server.auditor.ssh.client.fragments.editor.local.NewLocalFragment;
import com.server.auditor.ssh.client.fragments.hosts.HostsFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local terminal editor stores a local host with its shell, and edits it again.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalConfigEditFragmentTest {

    @Test
    public void createsALocalHostWithACustomShellAndEditsIt() {
        SshNavigationDrawerActivity activity = Launcher.start();
        // This menu item opens the editor for local hosts instead of the SSH host editor.
        Launcher.clickFabMenuButton(activity, R.string.new_local_menu_item);
        assertTrue(Launcher.shown(activity) instanceof NewLocalFragment);
        ((EditText) activity.findViewById(R.id.alias_edit_text)).setText("shell");
        ((EditText) activity.findViewById(R.id.path_local_edit_text)).setText("/system/bin/mksh");
        // Saving stores the host and returns to the hosts list.
        Launcher.clickToolbarItem(activity, R.id.save);

        // Only one host is stored, so row 0 of the database list is the new one.
        Host host = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter().get(0);
        assertEquals("shell", host.getAlias());
        assertEquals("/system/bin/mksh", host.getLocalProperties().getLocalPath());

        // Row 0 of the list is that host, since no group or other host exists.
        HostsFragment list = (HostsFragment) Launcher.shown(activity);
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.edit);
        assertTrue(Launcher.shown(activity) instanceof EditLocalFragment);
        // The edit screen is filled from the stored local properties, not left at a default path.
        assertEquals("/system/bin/mksh", ((EditText) activity.findViewById(R.id.path_local_edit_text)).getText().toString());
        ((EditText) activity.findViewById(R.id.alias_edit_text)).setText("device");
        Launcher.clickToolbarItem(activity, R.id.save);

        // One host remains after the rename, so the edit updated the existing record.
        assertEquals(1, AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter().size());
        assertEquals("device", AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter().get(0).getAlias());
    }
}
