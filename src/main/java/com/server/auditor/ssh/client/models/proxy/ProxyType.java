/*
 * Proxy kinds, whose exact names are stored and read back with valueOf.
 */
package com.server.auditor.ssh.client.models.proxy;

public enum ProxyType {
    http, socks
}
