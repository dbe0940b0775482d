/*
 * Checks that the host list adapter, opened at one group, shows that group's subgroup before its
 * hosts and leaves out hosts outside the group. It also checks that the SFTP kind shows one item
 * fewer and that a query narrows the list to the matching host.
 */
package com.server.auditor.ssh.client.adapters.hosts;

import static org.junit.Assert.assertEquals;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupHostsAdapterTest {

    @Test
    public void showsTheSubgroupsThenTheHostsOfOneLevelAndWhatThePickerCanOpen() {
        // Servers holds the subgroup Web. Hosts a, b and the local-shell host sit in Servers,
        // while top belongs to no group.
        long servers = AppComponent.getInstance().getGroupDBAdapter().add(new GroupDBModel("Servers"));
        GroupDBModel web = new GroupDBModel("Web");
        web.setParentGroupId(servers);
        AppComponent.getInstance().getGroupDBAdapter().add(web);
        GroupDBModel serversGroup = AppComponent.getInstance().getGroupDBAdapter().getItemByLocalId(servers);

        Host top = new Host("top.example.org", "top", new SshProperties());
        Host inGroup = new Host("b.example.org", "b", new SshProperties(), null, null, serversGroup, null);
        Host alsoInGroup = new Host("a.example.org", "a", new SshProperties(), null, null, serversGroup, null);
        Host local = new Host("local", "Local", null, null, new LocalProperties("/system/bin/sh"), serversGroup, null);
        List<Host> hosts = Arrays.asList(top, inGroup, alsoInGroup, local);

        GroupHostsAdapter adapter = new GroupHostsAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(hosts, servers);
        adapter.notifyDataSetChanged();
        // Four items: Web and the three hosts of Servers; top is left out.
        assertEquals(4, adapter.getCount());
        assertEquals("Web", ((GroupDBModel) adapter.getItem(0)).getTitle());
        // Host a comes right after the subgroup, although b precedes it in the input list.
        assertEquals(alsoInGroup, adapter.getItem(1));
        assertEquals(Long.valueOf(servers), adapter.getCurrentGroupId());

        adapter.setKind(GroupHostsAdapter.Kind.SFTP);
        adapter.setItems(hosts, servers);
        // One item fewer under the SFTP kind; of the four, only the local host has no SSH
        // properties.
        assertEquals(3, adapter.getCount());

        adapter.onQueryChanged("a.example");
        // Only a, whose address starts with the query text, remains; the subgroup Web drops out as
        // well.
        assertEquals(1, adapter.getCount());
        assertEquals(alsoInGroup, adapter.getItem(0));
    }
}
