/*
 * Builds a connection history entry from a stored history row. It copies the ids, address, title,
 * creation time and type, then makes a minimal config for that type that holds only the port, the
 * username and, for ssh, the mosh flag. When the entry points to a stored host, the host is
 * loaded, its group fills in the settings the host lacks, and the host's config replaces the
 * minimal one. The constructor reads the database through AppComponent, so it must not run where
 * that lookup is not allowed. In a parcel, only the remote id is added after the base fields.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.groupconfig.GroupSshConfigurator;
import com.server.auditor.ssh.client.groupconfig.GroupTelnetConfigurator;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * An entry of the connection history, with the config of the type it connected with.
 */
public class UsedHost extends BaseConnection {

    /**
     * Id of the entry on the server, read from the row's server id.
     */
    private long mRemoteId;

    public UsedHost(LastConnectionDbModel model) {
        mId = model.getId();
        mRemoteId = model.getIdOnServer();
        mHostId = model.getHostId();
        mHost = model.getHost();
        mAlias = model.getTitle();
        mCreatedAt = model.getCreatedAt();
        // The stored type must be a ConnectionType constant name, or valueOf throws
        // IllegalArgumentException. A null type builds no config at all.
        mType = model.getHistoryType() == null ? null : ConnectionType.valueOf(model.getHistoryType());
        // The identity carries only the username, with no password or key, and is hidden. A row
        // without a username gives no identity.
        Identity identity = model.getUserName() == null ? null
                : new Identity(model.getUserName(), null, null, false);
        if (mType == ConnectionType.ssh) {
            // Only port, identity and mosh flag are set; the colour scheme, font and the other
            // settings stay null.
            mSshProperties = new SshProperties(model.getPort(), null, null, null, identity,
                    model.isUseMosh(), null);
        } else if (mType == ConnectionType.telnet) {
            mTelnetProperties = new TelnetProperties();
            mTelnetProperties.setPort(model.getPort());
            mTelnetProperties.setIdentity(identity);
        } else if (mType == ConnectionType.local) {
            // A local entry has no port or user to carry.
            mLocalProperties = new LocalProperties();
        }
        // An entry of a saved host connects with that host's settings, its identity and key too,
        // as its group completes them.
        Host saved = mHostId == null ? null
                : AppComponent.getInstance().getHostDBAdapter().getApplicationModel(mHostId);
        // Only a host in a group is patched, and only the config of the entry's type; group
        // settings fill the gaps in the host's own config.
        if (saved != null && saved.getGroup() != null && mType == ConnectionType.ssh) {
            GroupSshConfigurator.patchHostSshConfig(saved);
        } else if (saved != null && saved.getGroup() != null && mType == ConnectionType.telnet) {
            GroupTelnetConfigurator.patchHostTelnetConfig(saved);
        }
        // The history config is replaced only when the saved host has a config of that type. For
        // example, an ssh entry whose host has no ssh config keeps the port and username read from
        // the history row.
        if (saved != null && mType == ConnectionType.ssh && saved.getSshProperties() != null) {
            mSshProperties = saved.getSshProperties();
        } else if (saved != null && mType == ConnectionType.telnet && saved.getTelnetProperties() != null) {
            mTelnetProperties = saved.getTelnetProperties();
        }
    }

    protected UsedHost(Parcel in) {
        super(in);
        // The remote id follows the base fields, matching writeToParcel.
        mRemoteId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mRemoteId);
    }

    public static final Parcelable.Creator<UsedHost> CREATOR = new Parcelable.Creator<UsedHost>() {
        @Override
        public UsedHost createFromParcel(Parcel source) {
            return new UsedHost(source);
        }

        @Override
        public UsedHost[] newArray(int size) {
            return new UsedHost[size];
        }
    };

    /**
     * Id of the entry on the server.
     */
    public long getRemoteId() {
        return mRemoteId;
    }

    /**
     * Whether the entry came from a stored host.
     */
    public boolean isHostHistory() {
        return mHostId != null;
    }
}
