package com.valmenex.terminal.transport.ssh.portforwarding;

/**
 * A port forwarding rule; getType is "Local Rule", "Remote Rule" or "Dynamic Rule".
 */
public interface IPFRule {
    long getId();

    String getType();

    /**
     * DynamicForwarder listens on loopback when handed an empty or null bound address.
     */
    String getBoundAddress();

    int getLocalPort();

    String getHost();

    int getRemotePort();
}
