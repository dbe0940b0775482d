/*
 * Holds the shared data of a connection: host, alias, id, an optional type, one config per
 * protocol, and display state. getType picks the effective protocol. getUri, getHostType and the
 * color, font and charset accessors all follow it and read from the config of that protocol.
 * Instances move through Parcels field by field in a fixed order, and cloneConnection uses that
 * same round trip to produce a copy. Equality and hash rest on the uri built by getUri.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;

import com.server.auditor.ssh.client.fragments.history.ConnectionState;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.util.LocalUriHolder;
import com.server.auditor.ssh.client.util.SshUriUtils;

import java.net.URI;

/**
 * The fields every connection has. Without a type set, the type follows the configs: local, then
 * ssh, then telnet.
 */
public abstract class BaseConnection implements Connection {

    protected long mId;
    /**
     * Boxed so a connection with no host record can hold null; parcelled with writeValue to keep
     * that null.
     */
    protected Long mHostId;
    protected String mHost;
    protected String mAlias;
    protected ConnectionType mType;
    protected SshProperties mSshProperties;
    protected TelnetProperties mTelnetProperties;
    protected LocalProperties mLocalProperties;
    /**
     * Boxed and may be null; parcelled with writeValue so null survives.
     */
    protected Boolean mBackspaceType;
    /**
     * Starts at none. setOsModelType maps null to none, and the parcel stores it by name.
     */
    protected OsIconProvider.OsModelType mOsModelType = OsIconProvider.OsModelType.none;
    protected ConnectionState mConnectionStatus = ConnectionState.unknown;
    protected String mErrorMessage;
    protected String mCreatedAt;

    protected BaseConnection() {
    }

    /**
     * Copies the fields of another connection; the configs are shared, not copied.
     */
    protected BaseConnection(Connection connection) {
        mId = connection.getId();
        mHostId = connection.getHostId();
        mHost = connection.getHost();
        mAlias = connection.getAlias();
        // For a source without an explicit type, this stores its derived type, so the copy keeps
        // that type even if its configs change later.
        mType = connection.getType();
        mSshProperties = connection.getSshProperties();
        mTelnetProperties = connection.getTelnetProperties();
        mLocalProperties = connection.getLocalProperties();
        mBackspaceType = connection.getBackspaceType();
        mOsModelType = connection.getOsModelType();
        mConnectionStatus = connection.getConnectionStatus();
        mErrorMessage = connection.getErrorMessage();
        mCreatedAt = connection.getCreatedAt();
    }

    protected BaseConnection(Parcel in) {
        // Reads must follow writeToParcel exactly in order and kind; adding a field means adding
        // it at the same place in both.
        mId = in.readLong();
        mHostId = (Long) in.readValue(Long.class.getClassLoader());
        mHost = in.readString();
        mAlias = in.readString();
        String type = in.readString();
        // A null name marks an unset type; any other name must be a ConnectionType constant, or
        // valueOf throws.
        mType = type == null ? null : ConnectionType.valueOf(type);
        mSshProperties = in.readParcelable(SshProperties.class.getClassLoader());
        mTelnetProperties = in.readParcelable(TelnetProperties.class.getClassLoader());
        mLocalProperties = in.readParcelable(LocalProperties.class.getClassLoader());
        mBackspaceType = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Enum names written by writeToParcel are turned back into constants here.
        mOsModelType = OsIconProvider.OsModelType.valueOf(in.readString());
        mConnectionStatus = ConnectionState.valueOf(in.readString());
        mErrorMessage = in.readString();
        mCreatedAt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeValue(mHostId);
        dest.writeString(mHost);
        dest.writeString(mAlias);
        dest.writeString(mType == null ? null : mType.name());
        dest.writeParcelable(mSshProperties, flags);
        dest.writeParcelable(mTelnetProperties, flags);
        dest.writeParcelable(mLocalProperties, flags);
        dest.writeValue(mBackspaceType);
        dest.writeString(mOsModelType.name());
        dest.writeString(mConnectionStatus.name());
        dest.writeString(mErrorMessage);
        dest.writeString(mCreatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public Long getHostId() {
        return mHostId;
    }

    @Override
    public String getHost() {
        return mHost;
    }

    @Override
    public String getAlias() {
        return mAlias;
    }

    @Override
    public void setAlias(String alias) {
        mAlias = alias;
    }

    @Override
    public ConnectionType getType() {
        // Example: with no type and both ssh and telnet configs, this yields ssh, since local and
        // ssh are checked before telnet.
        if (mType != null) {
            return mType;
        } else if (mLocalProperties != null) {
            return ConnectionType.local;
        } else if (mSshProperties != null) {
            return ConnectionType.ssh;
        } else if (mTelnetProperties != null) {
            return ConnectionType.telnet;
        }
        return ConnectionType.none;
    }

    @Override
    public void setType(ConnectionType type) {
        mType = type;
    }

    @Override
    public HostType getHostType() {
        // Anything not local counts as remote, including a connection of type none.
        return getType() == ConnectionType.local ? HostType.local : HostType.remote;
    }

    @Override
    public URI getUri() {
        switch (getType()) {
            case local:
                return LocalUriHolder.getLocalUri();
            case telnet:
                // A missing telnet config falls back to a fresh TelnetProperties for user and
                // port.
                TelnetProperties telnet = mTelnetProperties != null ? mTelnetProperties
                        : new TelnetProperties();
                return SshUriUtils.makeTelnetUri(mHost, telnet.getUser(), telnet.getPort());
            case ssh:
                SshProperties ssh = getSafeSshProperties();
                // The argument orders differ: the mosh uri takes the host first, and the ssh uri
                // takes the user first.
                return ssh.isUseMosh()
                        ? SshUriUtils.makeMoshUri(mHost, ssh.getUser(), ssh.getPort())
                        : SshUriUtils.makeSshUri(ssh.getUser(), mHost, ssh.getPort());
            default:
                // Type none has no uri, which equals and hashCode handle separately.
                return null;
        }
    }

    @Override
    public SshProperties getSshProperties() {
        return mSshProperties;
    }

    @Override
    public SshProperties getSafeSshProperties() {
        // The fresh instance is not stored, so changes to it are lost;
        // getOrCreateSshPropertiesIfNotExist keeps it.
        return mSshProperties != null ? mSshProperties : new SshProperties();
    }

    @Override
    public SshProperties getOrCreateSshPropertiesIfNotExist() {
        if (mSshProperties == null) {
            mSshProperties = new SshProperties();
        }
        return mSshProperties;
    }

    @Override
    public TelnetProperties getTelnetProperties() {
        return mTelnetProperties;
    }

    @Override
    public LocalProperties getLocalProperties() {
        return mLocalProperties;
    }

    @Override
    public void setConfig(ConnectionType type, ConnectionProperties config) {
        // Sets only the config and leaves mType alone. The config must be of the class matching
        // the type, or the cast throws ClassCastException; type none does nothing.
        switch (type) {
            case ssh:
                mSshProperties = (SshProperties) config;
                break;
            case telnet:
                mTelnetProperties = (TelnetProperties) config;
                break;
            case local:
                mLocalProperties = (LocalProperties) config;
                break;
        }
    }

    /**
     * The config of the type this connection uses, or null.
     */
    private ConnectionProperties getCurrentConfig() {
        // Follows getType, so an explicit type whose config is missing gives null.
        switch (getType()) {
            case local:
                return mLocalProperties;
            case ssh:
                return mSshProperties;
            case telnet:
                return mTelnetProperties;
            default:
                return null;
        }
    }

    @Override
    public String getColorScheme() {
        ConnectionProperties config = getCurrentConfig();
        return config == null ? null : config.getColorScheme();
    }

    @Override
    public void setColorScheme(String colorScheme) {
        ConnectionProperties config = getCurrentConfig();
        // With no current config, the color scheme is silently dropped.
        if (config != null) {
            config.setColorScheme(colorScheme);
        }
    }

    @Override
    public Integer getFontSize() {
        ConnectionProperties config = getCurrentConfig();
        return config == null ? null : config.getFontSize();
    }

    @Override
    public String getCharset() {
        ConnectionProperties config = getCurrentConfig();
        return config == null ? null : config.getCharset();
    }

    @Override
    public Boolean getBackspaceType() {
        return mBackspaceType;
    }

    @Override
    public OsIconProvider.OsModelType getOsModelType() {
        return mOsModelType;
    }

    public void setOsModelType(OsIconProvider.OsModelType osModelType) {
        mOsModelType = osModelType == null ? OsIconProvider.OsModelType.none : osModelType;
    }

    @Override
    public ConnectionState getConnectionStatus() {
        return mConnectionStatus;
    }

    public void setConnectionStatus(ConnectionState connectionStatus) {
        mConnectionStatus = connectionStatus;
    }

    @Override
    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    @Override
    public String getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public Connection cloneConnection() {
        // Copies by writing and reading back through a Parcel, so the parcelable configs come back
        // as separate objects rather than shared ones.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(this, 0);
            parcel.setDataPosition(0);
            // writeParcelable records the concrete class, so the copy has the same subclass; the
            // runtime class's loader is used to find it.
            return parcel.readParcelable(getClass().getClassLoader());
        } finally {
            // Recycled in finally so the pooled Parcel is returned even when reading throws.
            parcel.recycle();
        }
    }

    /**
     * Two connections are equal when they lead to the same uri.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Connection)) {
            return false;
        }
        URI uri = getUri();
        // A null uri, as for type none, makes the connection equal only to itself.
        return uri != null && uri.equals(((Connection) o).getUri());
    }

    @Override
    public int hashCode() {
        URI uri = getUri();
        // Uses the same uri as equals so that equal connections hash alike, and a null uri hashes
        // to 0.
        return uri == null ? 0 : uri.hashCode();
    }
}
