/*
 * Carries a host chain as Gson fields keyed hosts_chain, ssh_config and updated_at, and lets it
 * pass through an Android Parcel. The constructor that takes local ids looks up the SSH config and
 * each host through the adapters from AppComponent. For each one it stores either the row's server
 * id or a "set/localId" path string, so the id fields hold Long or String values. The Parcel
 * constructor and writeToParcel must keep the same order: host list, then config value, then
 * updated time.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

import java.util.ArrayList;
import java.util.List;

public class ChainHostBulk implements Parcelable {

    public static final Parcelable.Creator<ChainHostBulk> CREATOR =
            new Parcelable.Creator<ChainHostBulk>() {

                @Override
                public ChainHostBulk[] newArray(int arg0) {
                    return new ChainHostBulk[arg0];
                }

                @Override
                public ChainHostBulk createFromParcel(Parcel in) {
                    return new ChainHostBulk(in);
                }
            };

    @Expose
    @SerializedName(value = "hosts_chain")
    private List<Object> mHostIds = new ArrayList<>();

    @Expose
    @SerializedName(value = "ssh_config")
    private Object mSshConfigId;

    @Expose
    @SerializedName(value = "updated_at")
    public String mUpdatedAt;

    public ChainHostBulk() {
    }

    public ChainHostBulk(Parcel in) {
        in.readList(mHostIds, ChainHostBulk.class.getClassLoader());
        mSshConfigId = in.readValue(ChainHostBulk.class.getClassLoader());
        mUpdatedAt = in.readString();
    }

    public ChainHostBulk(Long sshConfigId, List<Long> ids, String updatedAt) {
        mSshConfigId = sshConfigId;
        // Fills the list to the size of ids first, so the set calls below have an index to
        // replace; without this, set would throw IndexOutOfBoundsException on the first entry.
        mHostIds.addAll(ids);
        mUpdatedAt = updatedAt;

        SshConfigDBAdapter sshConfigDBAdapter = AppComponent.getInstance().getSshConfigDBAdapter();
        HostsDBAdapter hostDBAdapter = AppComponent.getInstance().getHostDBAdapter();

        // The ids are local: a row the server has goes as its server id, others as resource paths
        SshRemoteConfigDBModel sshConfigItemByRemoteId =  sshConfigDBAdapter.getItemByLocalId(sshConfigId);
        // For example, config 7 not sent yet becomes "sshconfig_set/7".
        if (sshConfigItemByRemoteId == null || sshConfigItemByRemoteId.getIdOnServer() <= 0) {
            // Reads mSshConfigId, which at this point still holds the raw local id assigned above,
            // so the line order matters.
            mSshConfigId = String.format("%s/%s", "sshconfig_set", mSshConfigId);
        } else {
            mSshConfigId = sshConfigItemByRemoteId.getIdOnServer();
        }
        // An empty ids list leaves mHostIds empty.
        for (int i = 0; i < ids.size(); i++) {
            Long id = ids.get(i);
            HostDBModel hostDBModel = hostDBAdapter.getItemByLocalId(id);
            if(hostDBModel == null || hostDBModel.getIdOnServer() <= 0) {
                mHostIds.set(i, String.format("%s/%s", "host_set", id));
            } else {
                mHostIds.set(i, hostDBModel.getIdOnServer());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mHostIds);
        dest.writeValue(mSshConfigId);
        dest.writeString(mUpdatedAt);
    }
}
