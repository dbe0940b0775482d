package com.valmenex.terminal.transport.ssh;

import java.util.List;

/**
 * The hosts an SSH session hops through, first hop first, before it reaches its target.
 */
public class JumpHostChain {
    private final List<HostAppModel> hosts;

    /**
     * The list is kept as given, not copied, so later changes to it show through getHosts.
     */
    public JumpHostChain(List<HostAppModel> hosts) {
        this.hosts = hosts;
    }

    public List<HostAppModel> getHosts() {
        return hosts;
    }
}
