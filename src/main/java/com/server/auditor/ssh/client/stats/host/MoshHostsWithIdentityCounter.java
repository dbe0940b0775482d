/*
 * Counts hosts in the given list whose SSH properties exist, have mosh enabled and carry a
 * non-null identity.
 */
package com.server.auditor.ssh.client.stats.host;

import com.server.auditor.ssh.client.stats.Countable;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public class MoshHostsWithIdentityCounter extends HostsCounter implements Countable {

    public MoshHostsWithIdentityCounter(List<Host> hosts) {
        super(hosts);
    }

    @Override
    public String getName() {
        return "Hosts Mosh (Identity)";
    }

    @Override
    public long getCount() {
        long count = 0;
        for (Host host : hosts) {
            // The null check short-circuits first, so hosts without SSH properties are skipped;
            // identity visibility is not checked, unlike in the group counters.
            count = host.getSshProperties() != null && host.getSshProperties().isUseMosh()
                    && host.getSshProperties().getIdentity() != null ? count + 1 : count;
        }
        return count;
    }
}
