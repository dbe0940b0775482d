/*
 * Holds a host chain as Gson fields hosts_chain and ssh_config, with numeric host ids and a
 * primitive config id. It carries the chain across a Parcel in the order host list, then config
 * id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChainHostWithForeign implements Parcelable {
    public static final Parcelable.Creator<ChainHostWithForeign> CREATOR =
            new Parcelable.Creator<ChainHostWithForeign>() {

                @Override
                public ChainHostWithForeign[] newArray(int size) {
                    return new ChainHostWithForeign[size];
                }

                @Override
                public ChainHostWithForeign createFromParcel(Parcel in) {
                    return new ChainHostWithForeign(in);
                }
            };

    @Expose
    @SerializedName(value = "hosts_chain")
    public List<Long> mHostIds;

    @Expose
    @SerializedName(value = "ssh_config")
    public long mSshConfigId;

    /**
     * Leaves mHostIds null and mSshConfigId zero until the fields are set.
     */
    public ChainHostWithForeign() {
    }

    public ChainHostWithForeign(long sshConfigId, List<Long> ids) {
        // Keeps the caller's list, not a copy, so later changes to it show here.
        mHostIds = ids;
        mSshConfigId = sshConfigId;
    }

    protected ChainHostWithForeign(Parcel in) {
        mHostIds = new ArrayList<>();
        // Reads into a new list, matching the list-then-long order that writeToParcel uses.
        in.readList(mHostIds, Long.class.getClassLoader());
        mSshConfigId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mHostIds);
        dest.writeLong(mSshConfigId);
    }
}
