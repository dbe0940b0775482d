/*
 * Copies a known_hosts row (id, host and public key) into a Parcelable model. Whether a stored
 * host has that address is not part of the row, so it starts false and is set later through
 * setIsInHosts. The parcel carries id, host, key and that flag, and the Parcel constructor reads
 * them in the same order.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

/**
 * A known_hosts entry: the host ("host" or "[host]:port") and its public key, and whether a stored
 * host has that address.
 */
public class KnownHost implements Parcelable {

    private long mId;
    private String mHost;
    private String mKey;
    private boolean mIsInHosts;

    public KnownHost(KnownHostsDBModel knownHostsDBModel) {
        // mIsInHosts keeps its default false here until setIsInHosts is called.
        mId = knownHostsDBModel.getIdInDatabase();
        mHost = knownHostsDBModel.getHostname();
        mKey = knownHostsDBModel.getPublicKey();
    }

    protected KnownHost(Parcel in) {
        mId = in.readLong();
        mHost = in.readString();
        mKey = in.readString();
        // Any byte other than 0 reads as true; writeToParcel writes 1 or 0.
        mIsInHosts = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mHost);
        dest.writeString(mKey);
        dest.writeByte(mIsInHosts ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<KnownHost> CREATOR = new Parcelable.Creator<KnownHost>() {
        @Override
        public KnownHost createFromParcel(Parcel source) {
            return new KnownHost(source);
        }

        @Override
        public KnownHost[] newArray(int size) {
            return new KnownHost[size];
        }
    };

    public long getId() {
        return mId;
    }

    public String getHost() {
        return mHost;
    }

    public String getKey() {
        return mKey;
    }

    public boolean getIsInHosts() {
        return mIsInHosts;
    }

    public void setIsInHosts(boolean isInHosts) {
        mIsInHosts = isInHosts;
    }
}
