/*
 * Counts hosts in the given list whose SSH properties exist but carry no identity, mosh hosts
 * included.
 */
package com.server.auditor.ssh.client.stats.host;

import com.server.auditor.ssh.client.stats.Countable;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public class SshHostsWithoutIdentityCounter extends HostsCounter implements Countable {

    public SshHostsWithoutIdentityCounter(List<Host> hosts) {
        super(hosts);
    }

    @Override
    public String getName() {
        return "Hosts Ssh (Without Identity)";
    }

    @Override
    public long getCount() {
        long count = 0;
        for (Host host : hosts) {
            // Hosts without SSH properties are left out, so this count plus the identity count can
            // be less than the number of hosts.
            count = host.getSshProperties() != null && host.getSshProperties().getIdentity() == null ? count + 1 : count;
        }
        return count;
    }
}
