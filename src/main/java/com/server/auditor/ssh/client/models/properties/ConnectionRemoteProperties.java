package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;

/**
 * Settings of a connection to another machine: its port and the identity it logs in with.
 */
public abstract class ConnectionRemoteProperties extends ConnectionProperties {

    protected Integer mPort;
    protected Identity mIdentity;

    protected ConnectionRemoteProperties() {
    }

    /**
     * Port, then identity, after the base fields, as writeToParcel writes them.
     */
    protected ConnectionRemoteProperties(Parcel in) {
        super(in);
        mPort = (Integer) in.readValue(Integer.class.getClassLoader());
        mIdentity = in.readParcelable(Identity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mPort);
        dest.writeParcelable(mIdentity, flags);
    }

    protected abstract int getDefaultPort();

    /**
     * Also takes the port when none is set, and the identity: the whole one when none is set, or
     * the missing username, password and key when both identities are hidden.
     */
    @Override
    public void patchConfig(ConnectionProperties config) {
        super.patchConfig(config);
        // Colour, font, charset and snippet are patched from any config. Port and identity come
        // only from a remote one.
        if (!(config instanceof ConnectionRemoteProperties)) {
            return;
        }
        ConnectionRemoteProperties remote = (ConnectionRemoteProperties) config;
        // Port 0 counts as unset, as in getPortOrDefaultValue. For example, 0 here and 2222 in the
        // group gives 2222.
        if (mPort == null || mPort == 0) {
            mPort = remote.getPort();
        }
        Identity identity = remote.getIdentity();
        if (mIdentity == null) {
            // The identity object is taken as it is, so later edits to it show in both configs.
            mIdentity = identity;
        } else if (identity != null && !mIdentity.isVisible() && !identity.isVisible()) {
            if (TextUtils.isEmpty(mIdentity.getUsername())) {
                mIdentity.setUsername(identity.getUsername());
            }
            if (TextUtils.isEmpty(mIdentity.getPassword())) {
                mIdentity.setPassword(identity.getPassword());
            }
            if (mIdentity.getSshKey() == null) {
                mIdentity.setSshKey(identity.getSshKey());
            }
        }
    }

    public Integer getPort() {
        return mPort;
    }

    public void setPort(Integer port) {
        mPort = port;
    }

    /**
     * The port, or the protocol's default port when none or 0 is set.
     */
    public Integer getPortOrDefaultValue() {
        // For example, null or 0 gives getDefaultPort(), while 2222 stays 2222.
        return mPort == null || mPort == 0 ? getDefaultPort() : mPort;
    }

    public Identity getIdentity() {
        return mIdentity;
    }

    public void setIdentity(Identity identity) {
        mIdentity = identity;
    }

    public String getUser() {
        // Null when there is no identity, as with the password and key getters below.
        return mIdentity == null ? null : mIdentity.getUsername();
    }

    public String getPassword() {
        return mIdentity == null ? null : mIdentity.getPassword();
    }

    public SshKeyDBModel getSshKey() {
        return mIdentity == null ? null : mIdentity.getSshKey();
    }

    /**
     * Only ssh connections go through a proxy.
     */
    public Proxy getProxy() {
        return null;
    }
}
