/*
 * Immutable holder of proxy connection settings. All values are stored exactly as given: the type
 * string is not checked, and user and password may be null.
 */
package com.valmenex.terminal.transport.ssh;

/**
 * The proxy an SSH session connects through; type is "http" or "socks" (SOCKS5).
 */
public class ProxySettings {
    private final String type;
    private final String host;
    private final int port;
    private final String user;
    private final String password;

    public ProxySettings(String type, String host, int port, String user, String password) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
