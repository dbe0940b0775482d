/*
 * Counts hosts in the given list whose telnet properties exist and carry a non-null identity.
 */
package com.server.auditor.ssh.client.stats.host;

import com.server.auditor.ssh.client.stats.Countable;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public class TelnetHostsWithIdentityCounter extends HostsCounter implements Countable {

    public TelnetHostsWithIdentityCounter(List<Host> hosts) {
        super(hosts);
    }

    @Override
    public String getName() {
        return "Hosts Telnet (Identity)";
    }

    @Override
    public long getCount() {
        long count = 0;
        for (Host host : hosts) {
            // The null check short-circuits before getIdentity, so hosts without telnet properties
            // are skipped rather than counted.
            count = host.getTelnetProperties() != null && host.getTelnetProperties().getIdentity() != null ? count + 1 : count;
        }
        return count;
    }
}
