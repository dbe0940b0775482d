/*
 * Saves a host that has SSH settings, Telnet settings and an identity through HostPersister. It
 * then reads the host back through the host database adapter and checks each setting, the identity
 * and the connection address.
 */
package com.server.auditor.ssh.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AppComponentTest {

    private AppComponent component;

    @Before
    public void setUp() {
        // The session gets a 32-byte AES local key before the component is used.
        AppSession.getInstance().setLocalKey(new SecretKeySpec(new byte[32], "AES"));
        component = AppComponent.getInstance();
    }

    @Test
    public void hostWithPropertiesAndIdentityIsSavedAndReadBackAsHost() throws Exception {
        Identity identity = new Identity("root", "secret", null, false);
        SshProperties ssh = new SshProperties(2222, "Solarized", null, "UTF-8", identity, false, null);
        TelnetProperties telnet = new TelnetProperties();
        telnet.setPort(2323);
        HostPersister persister = new HostPersister(component.getSyncServiceHelper());

        // saveHost returns the id under which the host is read back.
        int hostId = persister.saveHost(new Host("example.org", "web", ssh, telnet, null, null, false));

        // The one saved host comes back as the only item in the list.
        List<Host> hosts = component.getHostDBAdapter().getItemsForBaseAdapter();
        assertEquals(1, hosts.size());
        Host host = hosts.get(0);
        assertEquals(hostId, host.getId());
        assertEquals("web", host.getHeaderText());
        // With both SSH and Telnet settings present, the host reports the ssh type.
        assertEquals(ConnectionType.ssh, host.getType());
        assertEquals(Integer.valueOf(2222), host.getSshProperties().getPort());
        assertEquals("Solarized", host.getSshProperties().getColorScheme());
        assertEquals("UTF-8", host.getSshProperties().getCharset());
        assertEquals("root", host.getSshProperties().getUser());
        assertEquals("secret", host.getSshProperties().getPassword());
        // The identity saved with the host comes back as not visible.
        assertFalse(host.getSshProperties().getIdentity().isVisible());
        assertEquals(Integer.valueOf(2323), host.getTelnetProperties().getPort());
        // The address joins the identity's user, the host name and the SSH port 2222.
        assertEquals(new URI("ssh://root@example.org:2222"), host.getUri());
    }
}
