/*
 * Counts hosts in the given list whose telnet properties exist but carry no identity.
 */
package com.server.auditor.ssh.client.stats.host;

import com.server.auditor.ssh.client.stats.Countable;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public class TelnetHostsWithoutIdentityCounter extends HostsCounter implements Countable {

    public TelnetHostsWithoutIdentityCounter(List<Host> hosts) {
        super(hosts);
    }

    @Override
    public String getName() {
        return "Hosts Telnet (Without Identity)";
    }

    @Override
    public long getCount() {
        long count = 0;
        for (Host host : hosts) {
            // Hosts without telnet properties are left out, so this count plus the identity count
            // can be less than the number of hosts.
            count = host.getTelnetProperties() != null && host.getTelnetProperties().getIdentity() == null ? count + 1 : count;
        }
        return count;
    }
}
