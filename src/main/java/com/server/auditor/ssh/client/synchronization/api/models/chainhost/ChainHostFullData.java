/*
 * Holds a host chain as read by Gson from JSON keyed id, resource_uri, updated_at, hosts_chain and
 * ssh_config, with all ids numeric, and carries it across a Parcel. The no-argument constructor
 * leaves every field at its default value. Getters expose every field except resource_uri, which
 * only travels through the Parcel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChainHostFullData implements Parcelable {
    public static final Parcelable.Creator<ChainHostFullData> CREATOR = new Parcelable.Creator<ChainHostFullData>() {

        @Override
        public ChainHostFullData[] newArray(int arg0) {
            return new ChainHostFullData[arg0];
        }

        @Override
        public ChainHostFullData createFromParcel(Parcel in) {
            return new ChainHostFullData(in);
        }
    };

    @Expose
    @SerializedName(value = "id")
    private int mId;

    @Expose
    @SerializedName(value = "resource_uri")
    private String mResourceUri;

    @Expose
    @SerializedName(value = "updated_at")
    private String mUpdatedAt;

    @Expose
    @SerializedName(value = "hosts_chain")
    private List<Long> mHostIds;

    @Expose
    @SerializedName(value = "ssh_config")
    private Long mSshConfigId;

    public ChainHostFullData() {
    }

    public ChainHostFullData(Parcel in) {
        mId = in.readInt();
        mResourceUri = in.readString();
        mUpdatedAt = in.readString();
        // A fresh list is needed because readList adds into an existing list rather than creating
        // one.
        mHostIds = new ArrayList<>();
        in.readList(mHostIds, Long.class.getClassLoader());
        // Read last to match writeToParcel, which writes fields in the order id, uri, time, hosts,
        // config.
        mSshConfigId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Long> getHostIds() {
        // Returns the stored list itself, so changes made by the caller show in this object.
        return mHostIds;
    }

    public int getId() {
        return mId;
    }

    public Long getSshConfigId() {
        return mSshConfigId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mResourceUri);
        dest.writeString(mUpdatedAt);
        dest.writeList(mHostIds);
        dest.writeLong(mSshConfigId);
    }
}
