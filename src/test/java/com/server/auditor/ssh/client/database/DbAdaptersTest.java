/*
 * Exercises the database adapters from AppComponent against the app's storage. It covers a host
 * joined to its SSH config, identity, group and tags, and one host whose SSH and Telnet configs
 * have different identities. It also covers groups, forwarding rules and snippets, and the check
 * for a repeated identity title. Rows marked with status 2 drop out of the lists of items not
 * deleted. A host row marked so that has a server id also shows up among the deleted remote ids.
 */
package com.server.auditor.ssh.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class DbAdaptersTest {

    private AppComponent component;

    @Before
    public void setUp() {
        // Each test sets a 32-byte AES local key on the session before the component and its
        // adapters are used.
        AppSession.getInstance().setLocalKey(new SecretKeySpec(new byte[32], "AES"));
        component = AppComponent.getInstance();
    }

    /**
     * Adds a host row for example.org titled Web with the given config and group ids (null for
     * none) and returns its local id.
     */
    private long addHost(Long sshConfigId, Long telnetConfigId, Long groupId) {
        return component.getHostDBAdapter().add(new HostDBModel("example.org", "Web",
                OsIconProvider.OsModelType.none, sshConfigId, telnetConfigId, null, groupId, null,
                "2020-01-01 10:00:00", 0, null));
    }

    @Test
    public void hostWithConfigIdentityAndTagsIsStoredReadChangedAndDeleted() {
        HostsDBAdapter hosts = component.getHostDBAdapter();
        SshConfigDBAdapter sshConfigs = component.getSshConfigDBAdapter();
        // The identity is stored in its own row: the SSH config points at it by id, and the host
        // points at both the config and the group.
        long identityId = component.getIdentityDBAdapter().add(
                new IdentityDBModel("root", "secret", "", false));
        SshRemoteConfigDBModel sshConfig = new SshRemoteConfigDBModel();
        sshConfig.setPort(2222);
        sshConfig.setIdentityId(identityId);
        long sshConfigId = sshConfigs.add(sshConfig);
        long groupId = component.getGroupDBAdapter().add(new GroupDBModel("Servers"));
        long hostId = addHost(sshConfigId, null, groupId);
        long tagId = component.getTagDBAdapter().add(new TagDBModel("prod"));
        // A tag reaches a host through a separate link row that holds the tag id and the host id.
        component.getTagHostDBAdapter().add(new TagHostDBModel(tagId, hostId));

        // getApplicationModel combines the host row with its group, its SSH config and that
        // config's identity into one Host.
        Host host = hosts.getApplicationModel(hostId);
        assertEquals("example.org", host.getHost());
        assertEquals("Web", host.getAlias());
        assertEquals("Servers", host.getGroup().getTitle());
        assertEquals(Integer.valueOf(2222), host.getSshProperties().getPort());
        assertEquals("root", host.getSshProperties().getIdentity().getUsername());
        assertEquals("secret", host.getSshProperties().getIdentity().getPassword());
        // getItemList takes a where clause; the first link's tag id leads back to the tag's title.
        List<TagHostDBModel> links = component.getTagHostDBAdapter().getItemList("host_id=" + hostId);
        assertEquals("prod", component.getTagDBAdapter().getItemByLocalId(links.get(0).getTagId()).getTitle());

        // The password is stored encrypted.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                DbContentProvider.CONTENT_URI.buildUpon().appendPath(Table.IDENTITY).build(),
                null, null, null, null);
        // The only identity row holds the password, and its raw column differs from what
        // getPassword returned above.
        cursor.moveToFirst();
        assertNotEquals("secret", cursor.getString(cursor.getColumnIndex(Column.PASSWORD)));
        cursor.close();

        // The config is changed in its own row, and the next read of the host shows port 22
        // together with the new title.
        sshConfig = sshConfigs.getItemByLocalId(sshConfigId);
        sshConfig.setPort(22);
        sshConfigs.editByLocalId(sshConfigId, sshConfig);
        HostDBModel hostDBModel = hosts.getItemByLocalId(hostId);
        hostDBModel.setTitle("Web 2");
        hosts.editByLocalId(hostId, hostDBModel);
        host = hosts.getApplicationModel(hostId);
        assertEquals("Web 2", host.getAlias());
        assertEquals(Integer.valueOf(22), host.getSshProperties().getPort());

        // A server id with status 2 hides the host from the list and puts 7 among the deleted
        // remote ids. removeItemByLocalId then deletes the row, after which getItemByLocalId gives
        // null.
        hostDBModel.setIdOnServer(7);
        hostDBModel.setStatus(2);
        hosts.editByLocalId(hostId, hostDBModel);
        assertTrue(hosts.getItemsForBaseAdapter().isEmpty());
        assertEquals(Collections.singletonList(7L), hosts.getDeletedRemoteId());
        hosts.removeItemByLocalId(hostId);
        assertNull(hosts.getItemByLocalId(hostId));
    }

    @Test
    public void hostAppMergesTheRowsOfDifferentSshAndTelnetIdentities() {
        // Alice is the SSH identity and bob the Telnet one, so a single host is read with two
        // different identities.
        long alice = component.getIdentityDBAdapter().add(new IdentityDBModel("alice", "a", "", false));
        long bob = component.getIdentityDBAdapter().add(new IdentityDBModel("bob", "b", "", false));
        SshRemoteConfigDBModel sshConfig = new SshRemoteConfigDBModel();
        sshConfig.setIdentityId(alice);
        TelnetRemoteConfigDBModel telnetConfig = new TelnetRemoteConfigDBModel();
        telnetConfig.setIdentityId(bob);
        telnetConfig.setPort(23);
        long hostId = addHost(component.getSshConfigDBAdapter().add(sshConfig),
                component.getTelnetConfigDBAdapter().add(telnetConfig), null);

        Host host = component.getHostDBAdapter().getApplicationModel(hostId);
        assertEquals("alice", host.getSshProperties().getIdentity().getUsername());
        assertEquals("bob", host.getTelnetProperties().getIdentity().getUsername());
        assertEquals(Integer.valueOf(23), host.getTelnetProperties().getPort());
        // The base adapter list still counts the host once.
        assertEquals(1, component.getHostDBAdapter().getItemsForBaseAdapter().size());
    }

    @Test
    public void groupRuleAndSnippetAreStoredChangedAndDeleted() {
        GroupDBAdapter groups = component.getGroupDBAdapter();
        long parentId = groups.add(new GroupDBModel("Parent"));
        GroupDBModel child = new GroupDBModel("Child");
        child.setParentGroupId(parentId);
        long childId = groups.add(child);
        // A child added under the parent is listed by getItemsListByGroupId for the parent; the
        // rename and the removal both show there.
        assertEquals("Child", groups.getItemsListByGroupId(parentId).get(0).getTitle());
        child = groups.getItemByLocalId(childId);
        child.setTitle("Renamed");
        groups.editByLocalId(childId, child);
        assertEquals("Renamed", groups.getItemByLocalId(childId).getTitle());
        groups.removeItemByLocalId(childId);
        assertTrue(groups.getItemsListByGroupId(parentId).isEmpty());

        PFRulesDBAdapter rules = component.getPFRulesDBAdapter();
        // 8080 and db.local read back as the local port and the host; the type text is the one
        // IPFRule gives for local rules.
        long ruleId = rules.add(new RuleDBModel(0, "Local Rule", "127.0.0.1", 8080, "db.local", 5432));
        RuleDBModel rule = rules.getItemByLocalId(ruleId);
        assertEquals(8080, rule.getLocalPort());
        assertEquals("db.local", rule.getHost());
        // getItemCount takes a where clause, here matching on the type text.
        assertEquals(1, rules.getItemCount("type = \"Local Rule\""));
        // Status 2 takes the rule out of the list of rules not deleted.
        rules.setStatus("_id=" + ruleId, 2);
        assertTrue(rules.getItemListWhichNotDeleted().isEmpty());
        // A rule that never reached the server has no server id to delete there.
        assertTrue(rules.getDeletedRemoteId().isEmpty());
        rules.removeItemByLocalId(ruleId);
        // A null where clause counts every row, and none remain.
        assertEquals(0, rules.getItemCount(null));

        SnippetDBAdapter snippets = component.getSnippetDBAdapter();
        long snippetId = snippets.add(new SnippetDBModel("List", "ls -la"));
        // The snippet comes back as a SnippetItem whose script is the stored expression.
        SnippetItem snippet = snippets.getAllSnippetItems().get(0);
        assertEquals("List", snippet.getTitle());
        assertEquals("ls -la", snippet.getScript());
        SnippetDBModel changed = new SnippetDBModel("List all", "ls -la /");
        // Editing by local id with a new model changes the stored expression to that model's text.
        snippets.editByLocalId(snippetId, changed);
        assertEquals("ls -la /", snippets.getItemByLocalId(snippetId).getExpression());
        snippets.removeItemByLocalId(snippetId);
        assertTrue(snippets.getAllSnippetItems().isEmpty());
    }

    @Test
    public void onlyAnotherVisibleIdentityThatIsNotDeletedRepeatsATitle() {
        // The repeat check compares titles with identities that are visible and not deleted,
        // leaving out the identity itself.
        IdentityDBAdapter identities = component.getIdentityDBAdapter();
        IdentityDBModel saved = new IdentityDBModel("root", "", "Admin", true);
        saved.setIdInDatabase(identities.add(saved));
        identities.add(new IdentityDBModel("hidden", "", "Other", false));
        assertFalse(identities.checkOnRepeatInNotDeletedItems(saved));
        // Other exists only as a hidden identity, so a visible Other is not a repeat.
        assertFalse(identities.checkOnRepeatInNotDeletedItems(new IdentityDBModel("x", "", "Other", true)));
        IdentityDBModel repeat = new IdentityDBModel("admin", "", "Admin", true);
        // The same title, Admin, under another username counts as a repeat.
        assertTrue(identities.checkOnRepeatInNotDeletedItems(repeat));
        identities.setStatus("_id=" + saved.getIdInDatabase(), 2);
        // Once saved is marked with status 2, the title Admin is no longer taken.
        assertFalse(identities.checkOnRepeatInNotDeletedItems(repeat));
    }
}
