/*
 * Adds the local database id, serialized as local_id, to a host chain, and supplies BULK_CREATOR
 * to build one from a ChainHostsDBModel. Creating one runs the ChainHostBulk constructor, so it
 * looks up the config and each host in the database to choose between server ids and set paths.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.util.IdListConverter;

import java.util.ArrayList;

import org.apache.commons.lang3.Validate;

public class ChainHostBulkLocal extends ChainHostBulk implements Parcelable {
    public static final Parcelable.Creator<ChainHostBulkLocal> CREATOR =
            new Parcelable.Creator<ChainHostBulkLocal>() {

                @Override
                public ChainHostBulkLocal[] newArray(int arg0) {
                    return new ChainHostBulkLocal[arg0];
                }

                @Override
                public ChainHostBulkLocal createFromParcel(Parcel in) {
                    return new ChainHostBulkLocal(in);
                }
            };

    public static final BulkApiAdapter.BulkItemCreator<ChainHostBulk, ChainHostsDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<ChainHostBulk, ChainHostsDBModel>() {
                @Override
                public ChainHostBulk createItem(ChainHostsDBModel dbModel) {
                    // Validate throws NullPointerException for a null model before any of its
                    // fields are read.
                    Validate.notNull(dbModel);
                    // The stored host-list string is split by IdListConverter into the id list,
                    // and the row's own database id becomes local_id.
                    return new ChainHostBulkLocal(Long.valueOf(dbModel.getSshConfigId()),
                            IdListConverter.splitIds(dbModel.getChainigHosts()),
                            Long.valueOf(dbModel.getIdInDatabase()),
                            dbModel.getUpdatedAtTime());
                }
            };

    @Expose
    @SerializedName(value = "local_id")
    private Long mId;

    public ChainHostBulkLocal(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes the parent fields first and this long
        // last.
        mId = in.readLong();
    }

    /**
     * Passes the config and host ids up to be resolved; only mId is set here.
     */
    public ChainHostBulkLocal(Long sshHostConfigId, ArrayList<Long> ids, Long id, String updatedAt) {
        super(sshHostConfigId, ids, updatedAt);
        mId = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mId);
    }
}
