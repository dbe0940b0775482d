package com.server.auditor.ssh.client.models.connections;

/**
 * The protocol of a connection; both_ssh_telnet and none describe the configs of a group. The names
 * are stored in the history table.
 */
public enum ConnectionType {
    /**
     * UsedHost reads stored names back with valueOf, so renaming a constant breaks rows already
     * stored.
     */
    local, ssh, telnet, both_ssh_telnet, none;

    /**
     * ssh and mosh give ssh (mosh starts over ssh), telnet and local their own type, anything
     * else null.
     */
    public static ConnectionType fromScheme(String scheme) {
        // Comparing on the literal lets a null scheme fall through to null instead of throwing.
        if ("ssh".equals(scheme) || "mosh".equals(scheme)) {
            return ssh;
        } else if ("telnet".equals(scheme)) {
            return telnet;
        } else if ("local".equals(scheme)) {
            return local;
        }
        return null;
    }
}
