/*
 * Holds the host list that each host counter in this package scans.
 */
package com.server.auditor.ssh.client.stats.host;

import com.server.auditor.ssh.client.models.Host;

import java.util.List;

abstract class HostsCounter {

    List<Host> hosts;

    HostsCounter(List<Host> hosts) {
        this.hosts = hosts;
    }
}
