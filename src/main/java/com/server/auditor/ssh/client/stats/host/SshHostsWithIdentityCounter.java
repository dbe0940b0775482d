/*
 * Counts hosts in the given list whose SSH properties exist and carry a non-null identity, mosh
 * hosts included.
 */
package com.server.auditor.ssh.client.stats.host;

import com.server.auditor.ssh.client.stats.Countable;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public class SshHostsWithIdentityCounter extends HostsCounter implements Countable {

    public SshHostsWithIdentityCounter(List<Host> hosts) {
        super(hosts);
    }

    @Override
    public String getName() {
        return "Hosts Ssh (Identity)";
    }

    @Override
    public long getCount() {
        long count = 0;
        for (Host host : hosts) {
            // No mosh filter applies here, so a mosh host with an identity is counted both here
            // and by MoshHostsWithIdentityCounter.
            count = host.getSshProperties() != null && host.getSshProperties().getIdentity() != null ? count + 1 : count;
        }
        return count;
    }
}
