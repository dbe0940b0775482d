package com.server.auditor.ssh.client.interfaces;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.util.LocalUriHolder;

import java.net.URI;

/**
 * What an SFTP pane shows before a host is picked: this device's storage.
 */
public final class SftpDefaults {
    /**
     * This device's storage, the location shown before any host is picked.
     */
    public static final URI DEFAULT_URI = LocalUriHolder.getLocalUri();
    /**
     * A Host made from the local URI's host with the alias "Local"; all panes share this one
     * static instance.
     */
    public static final Connection DEFAULT_GROUP_SELECTION =
            new Host(DEFAULT_URI.getHost(), "Local", new LocalProperties());

    private SftpDefaults() {
    }
}
