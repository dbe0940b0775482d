package com.server.auditor.ssh.client.models.connections;

import android.os.Parcelable;

import com.server.auditor.ssh.client.fragments.history.ConnectionState;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.net.URI;

/**
 * Something the app connects to: a stored host, an open session or a history entry. It holds a
 * config for each protocol it can use and the type it connects with.
 */
public interface Connection extends Parcelable {

    long getId();

    /**
     * Local id of the stored host this connection belongs to, or null.
     */
    Long getHostId();

    String getHost();

    String getAlias();

    void setAlias(String alias);

    /**
     * The protocol used now. Configs of the other protocols may still be held.
     */
    ConnectionType getType();

    void setType(ConnectionType type);

    HostType getHostType();

    /**
     * ssh://, mosh://, telnet:// or the local uri; null when the address does not parse.
     */
    URI getUri();

    /**
     * May be null. Use getSafeSshProperties where an empty config will do.
     */
    SshProperties getSshProperties();

    /**
     * The ssh config, or an empty one when there is none.
     */
    SshProperties getSafeSshProperties();

    SshProperties getOrCreateSshPropertiesIfNotExist();

    /**
     * Null when the connection holds no telnet config.
     */
    TelnetProperties getTelnetProperties();

    /**
     * Null when the connection holds no local config.
     */
    LocalProperties getLocalProperties();

    /**
     * Sets (or with null removes) the config of a protocol.
     */
    void setConfig(ConnectionType type, ConnectionProperties config);

    String getColorScheme();

    void setColorScheme(String colorScheme);

    Integer getFontSize();

    String getCharset();

    Boolean getBackspaceType();

    OsIconProvider.OsModelType getOsModelType();

    ConnectionState getConnectionStatus();

    String getErrorMessage();

    String getCreatedAt();

    /**
     * A deep copy, configs and identities included.
     */
    Connection cloneConnection();
}
