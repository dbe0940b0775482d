/*
 * Counts hosts in the given list whose SSH properties exist and have mosh enabled but carry no
 * identity.
 */
package com.server.auditor.ssh.client.stats.host;

import com.server.auditor.ssh.client.stats.Countable;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public class MoshHostsWithoutIdentityCounter extends HostsCounter implements Countable {

    public MoshHostsWithoutIdentityCounter(List<Host> hosts) {
        super(hosts);
    }

    @Override
    public String getName() {
        return "Hosts Mosh (Without Identity)";
    }

    @Override
    public long getCount() {
        long count = 0;
        for (Host host : hosts) {
            // Hosts without SSH properties are counted neither here nor by the identity variant,
            // so the two mosh counts need not add up to the host total.
            count = host.getSshProperties() != null && host.getSshProperties().isUseMosh()
                    && host.getSshProperties().getIdentity() == null ? count + 1 : count;
        }
        return count;
    }
}
