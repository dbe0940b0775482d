package com.server.auditor.ssh.client.models.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.valmenex.terminal.transport.ssh.ProxySettings;

/**
 * The http or socks proxy an ssh connection goes through, with the identity it logs in to the
 * proxy with.
 */
public class Proxy implements Parcelable {

    /**
     * Local database id, 0 for a proxy that is not stored. setId maps null to 0.
     */
    private long mId;
    private ProxyType mType;
    private String mHost;
    private int mPort;
    private Identity mIdentity;

    public Proxy(ProxyType type, String host, int port, Identity identity) {
        mType = type;
        mHost = host;
        mPort = port;
        mIdentity = identity;
    }

    /**
     * Reads the stored proxy and loads its identity.
     */
    public Proxy(ProxyDBModel proxyDBModel) {
        // valueOf throws IllegalArgumentException unless the stored type string matches "http" or
        // "socks" exactly, case included.
        this(ProxyType.valueOf(proxyDBModel.getType()), proxyDBModel.getHost(),
                proxyDBModel.getPort(), null);
        mId = proxyDBModel.getIdInDatabase();
        if (proxyDBModel.getIdentityId() != null) {
            IdentityDBModel identityDBModel = AppComponent.getInstance().getIdentityDBAdapter()
                    .getItemByLocalId(proxyDBModel.getIdentityId());
            // If the id points to no identity row, the proxy keeps a null identity.
            if (identityDBModel != null) {
                mIdentity = identityDBModel.convertToIdentity();
            }
        }
    }

    protected Proxy(Parcel in) {
        mId = in.readLong();
        // The type travels as its enum name and comes back through valueOf, so the write and read
        // order here must match writeToParcel.
        mType = ProxyType.valueOf(in.readString());
        mHost = in.readString();
        mPort = in.readInt();
        mIdentity = in.readParcelable(Identity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mType.name());
        dest.writeString(mHost);
        dest.writeInt(mPort);
        dest.writeParcelable(mIdentity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Proxy> CREATOR = new Parcelable.Creator<Proxy>() {
        @Override
        public Proxy createFromParcel(Parcel source) {
            return new Proxy(source);
        }

        @Override
        public Proxy[] newArray(int size) {
            return new Proxy[size];
        }
    };

    /**
     * Local id of the stored proxy; 0 when it is not stored.
     */
    public Long getId() {
        // The long is boxed on return, so callers get 0 for an unstored proxy, not null.
        return mId;
    }

    public void setId(Long id) {
        mId = id == null ? 0 : id;
    }

    public ProxyType getType() {
        return mType;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public Identity getIdentity() {
        return mIdentity;
    }

    public void setIdentity(Identity identity) {
        mIdentity = identity;
    }

    /**
     * The proxy as the terminal library's transports take it.
     */
    public ProxySettings toJTEModel() {
        // Without an identity, the username and password are both null.
        return new ProxySettings(mType.name(), mHost, mPort,
                mIdentity == null ? null : mIdentity.getUsername(),
                mIdentity == null ? null : mIdentity.getPassword());
    }

    @Override
    public String toString() {
        return String.format("%s://%s:%d", mType.name(), mHost, mPort);
    }
}
