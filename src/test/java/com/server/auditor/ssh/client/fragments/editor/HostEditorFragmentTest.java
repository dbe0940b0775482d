package com.server.auditor.ssh.client.fragments.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.fragments.editor.host.CreateHostFragment;
import com.server.auditor.ssh.client.fragments.hosts.HostsFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The host editor opened from the hosts list stores what is typed and the list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostEditorFragmentTest {

    private static void type(SshNavigationDrawerActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void createsAHostWithSshAndTelnetSettings() {
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.clickFabMenuButton(activity, R.string.new_host_menu_item);
        Fragment editor = Launcher.shown(activity);
        assertTrue(String.valueOf(editor), editor instanceof CreateHostFragment);

        type(activity, R.id.alias_edit_text, "web");
        type(activity, R.id.host_edit_text, "web.example.org");
        type(activity, R.id.ssh_port_edit_text, "2222");
        type(activity, R.id.ssh_username_edit_text, "alice");
        ((CheckBox) activity.findViewById(R.id.telnet_section_checkbox)).setChecked(true);
        type(activity, R.id.telnet_port_edit_text, "2323");
        Launcher.clickToolbarItem(activity, R.id.save);

        List<Host> hosts = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter();
        assertEquals(1, hosts.size());
        Host host = hosts.get(0);
        assertEquals("web", host.getAlias());
        assertEquals("web.example.org", host.getHost());
        assertEquals(Integer.valueOf(2222), host.getSshProperties().getPort());
        assertEquals("alice", host.getSshProperties().getIdentity().getUsername());
        assertEquals(Integer.valueOf(2323), host.getTelnetProperties().getPort());

        HostsFragment list = (HostsFragment) Launcher.shown(activity);
        assertEquals(host.getId(), ((Host) list.getAdapter().getItem(0)).getId());
    }
}
