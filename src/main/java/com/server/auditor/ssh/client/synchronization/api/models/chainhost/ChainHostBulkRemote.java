/*
 * Adds the server id, serialized as id, to a host chain, and supplies BULK_CREATOR to build one
 * from a ChainHostsDBModel. The parent constructor still resolves each config and host id through
 * the database, so the chain is described by server ids or set paths, while mId comes straight
 * from the model.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.util.IdListConverter;

import java.util.List;

import org.apache.commons.lang3.Validate;

public class ChainHostBulkRemote extends ChainHostBulk implements Parcelable {
    public static final Parcelable.Creator<ChainHostBulkRemote> CREATOR =
            new Parcelable.Creator<ChainHostBulkRemote>() {

                @Override
                public ChainHostBulkRemote[] newArray(int arg0) {
                    return new ChainHostBulkRemote[arg0];
                }

                @Override
                public ChainHostBulkRemote createFromParcel(Parcel in) {
                    return new ChainHostBulkRemote(in);
                }
            };

    public static final BulkApiAdapter.BulkItemCreator<ChainHostBulk, ChainHostsDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<ChainHostBulk, ChainHostsDBModel>() {
                @Override
                public ChainHostBulk createItem(ChainHostsDBModel dbModel) {
                    // Validate throws NullPointerException for a null model.
                    Validate.notNull(dbModel);
                    // Unlike the local variant, the row's server id, not its database id, fills
                    // mId; the chained hosts come from splitting the stored string.
                    return new ChainHostBulkRemote(Long.valueOf(dbModel.getSshConfigId()),
                            IdListConverter.splitIds(dbModel.getChainigHosts()),
                            Long.valueOf(dbModel.getIdOnServer()),
                            dbModel.getUpdatedAtTime());
                }
            };

    @Expose
    @SerializedName(value = "id")
    private Long mId;

    public ChainHostBulkRemote(Parcel in) {
        super(in);
        // Must follow super(in) to mirror writeToParcel, which writes this long after the parent
        // fields.
        mId = in.readLong();
    }

    /**
     * Accepts any List, where the local variant requires an ArrayList.
     */
    public ChainHostBulkRemote(Long sshHostConfigId, List<Long> ids, Long id, String updatedAt) {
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
