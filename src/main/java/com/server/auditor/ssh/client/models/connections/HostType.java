package com.server.auditor.ssh.client.models.connections;

/**
 * A host on this device (local shell) or on the network (ssh, telnet).
 */
public enum HostType {
    /**
     * local goes with ConnectionType.local, and remote with ssh and telnet.
     */
    local, remote
}
