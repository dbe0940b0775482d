/*
 * Checks the connection models through their public methods: how a host's URI follows the
 * connection type it uses, which fields count for equality of hosts and of open sessions, that
 * cloning copies nested objects, and how patchConfig fills a host's unset properties from a
 * group's. The ssh helper builds SSH properties from just a port and an identity, leaving every
 * other argument null or false, so each test sets only what it checks.
 */
package com.server.auditor.ssh.client.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.proxy.ProxyType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

@RunWith(RobolectricTestRunner.class)
public class ConnectionModelsTest {

    /**
     * Only the port and identity vary; a null port is what the URI checks expect to come out as
     * 22.
     */
    private static SshProperties ssh(Integer port, Identity identity) {
        return new SshProperties(port, null, null, null, identity, false, null);
    }

    @Test
    public void uriFollowsTheTypeTheConnectionUses() throws Exception {
        SshProperties mosh = ssh(null, new Identity("root", null, null, false));
        // Turning mosh on changes the scheme to mosh, while the null port still comes out as 22.
        mosh.setUseMosh(true);
        assertEquals(new URI("mosh://root@example.org:22"), new Host("example.org", null, mosh).getUri());

        TelnetProperties telnet = new TelnetProperties();
        telnet.setIdentity(new Identity("admin", null, null, false));
        // A host holding both SSH and Telnet properties starts as SSH; after setType the URI takes
        // the Telnet identity and port 23 and ignores the SSH port 2222.
        Host both = new Host("example.org", null, ssh(2222, null), telnet, null, null, null);
        assertEquals(ConnectionType.ssh, both.getType());
        both.setType(ConnectionType.telnet);
        assertEquals(new URI("telnet://admin@example.org:23"), both.getUri());

        // A local host is given no identity, yet the test expects the fixed user part user and no
        // port in its URI.
        Host local = new Host("local", "Local", new LocalProperties("/system/bin/sh"));
        assertEquals(HostType.local, local.getHostType());
        assertEquals(new URI("local://user@local"), local.getUri());
    }

    @Test
    public void connectionsToTheSameUriAreEqualButSessionsAreToldApartByTheirId() {
        // Equality goes by URI: the title, password and last identity flag differ here, and one
        // port is null while the other is 22, yet the hosts are equal and hash alike; only a
        // different username makes them unequal.
        Host first = new Host("example.org", "a", ssh(22, new Identity("root", null, null, false)));
        Host second = new Host("example.org", "b", ssh(null, new Identity("root", "pw", null, true)));
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        assertNotEquals(first, new Host("example.org", "a", ssh(22, new Identity("admin", null, null, false))));

        // Two sessions on one host are told apart by their own ids, while getHostId still reports
        // the host's id.
        ActiveConnection session = new ActiveConnection(first);
        ActiveConnection other = new ActiveConnection(first);
        session.setId(1);
        other.setId(2);
        assertNotEquals(session, other);
        assertEquals(first.getId(), (long) session.getHostId());
    }

    @Test
    public void cloneIsDeepAndKeepsGroupProxyAndIdentity() {
        GroupDBModel group = new GroupDBModel("Servers");
        group.setIdInDatabase(7);
        SshProperties properties = ssh(2222, new Identity("root", "pw", null, false));
        properties.setProxy(new Proxy(ProxyType.socks, "proxy.local", 1080, null));
        Host host = new Host("example.org", "web", properties, null, null, group, true);
        host.setId(3);

        // The clone's identity is changed after copying, and the original still reading root shows
        // that the identity was copied rather than shared; the id, group, proxy and backspace flag
        // carry over.
        Host clone = (Host) host.cloneConnection();
        clone.getSshProperties().getIdentity().setUsername("admin");

        assertEquals("root", host.getSshProperties().getUser());
        assertEquals(3, clone.getId());
        assertEquals(7, clone.getGroup().getIdInDatabase());
        assertEquals("Servers", clone.getGroup().getTitle());
        assertEquals(ProxyType.socks, clone.getSshProperties().getProxy().getType());
        assertEquals(Boolean.TRUE, clone.getBackspaceType());
    }

    @Test
    public void groupConfigFillsOnlyWhatIsNotSet() {
        // The group supplies a port, credentials, a charset and environment variables.
        SshProperties group = ssh(2200, new Identity("group", "groupPw", null, false));
        group.setCharset("KOI8-R");
        group.setEnvironmentVariables("{\"A\":\"1\"}");

        SshProperties own = ssh(0, new Identity("root", null, null, false));
        own.setCharset("UTF-8");
        // patchConfig treats port 0 as unset and takes 2200, keeps the host's own charset and
        // username, and fills the missing password and environment variables from the group.
        own.patchConfig(group);
        assertEquals(Integer.valueOf(2200), own.getPort());
        assertEquals("UTF-8", own.getCharset());
        assertEquals("root", own.getUser());
        assertEquals("groupPw", own.getPassword());
        assertEquals("{\"A\":\"1\"}", own.getEnvironmentVariables());

        // With the identity's last flag true, the group's password is not filled in even though
        // the host has none.
        SshProperties keychain = ssh(22, new Identity("key", null, null, true));
        keychain.patchConfig(group);
        assertNull(keychain.getPassword());

        // Local properties take the group's charset as well.
        LocalProperties local = new LocalProperties("/system/bin/sh");
        local.patchConfig(group);
        assertEquals("KOI8-R", local.getCharset());
    }

    @Test
    public void schemesMapToConnectionTypes() {
        assertSame(ConnectionType.ssh, ConnectionType.fromScheme("mosh"));
        assertSame(ConnectionType.telnet, ConnectionType.fromScheme("telnet"));
        assertNull(ConnectionType.fromScheme("http"));
    }
}
