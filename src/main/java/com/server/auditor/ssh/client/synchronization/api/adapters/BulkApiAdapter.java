package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.models.ContentValuesSource;
import com.server.auditor.ssh.client.models.SyncItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the rows of one table that wait to be sent (status 1) into bulk items: rows the server
 * already has through the remote creator, new rows through the local one.
 */
public class BulkApiAdapter<BulkType, ModelType extends ContentValuesSource> {

    public interface BulkItemCreator<BulkType, ModelType> {
        BulkType createItem(ModelType dbModel);
    }

    private final DbAdapterAbstract<ModelType> mDbAdapter;
    private final BulkItemCreator<? extends BulkType, ModelType> mLocalCreator;
    private final BulkItemCreator<? extends BulkType, ModelType> mRemoteCreator;

    public BulkApiAdapter(DbAdapterAbstract<ModelType> dbAdapter,
                          BulkItemCreator<? extends BulkType, ModelType> localCreator,
                          BulkItemCreator<? extends BulkType, ModelType> remoteCreator) {
        mDbAdapter = dbAdapter;
        mLocalCreator = localCreator;
        mRemoteCreator = remoteCreator;
    }

    public List<BulkType> getUpdateModels() {
        List<BulkType> list = new ArrayList<>();
        // Status is bound as the string "1" through the selection argument.
        for (ModelType item : mDbAdapter.getItemList("status=?", new String[]{"1"})) {
            // The creator is chosen for each row, so one table's list can mix both kinds of items.
            list.add(hasRemoteId(item) ? mRemoteCreator.createItem(item) : mLocalCreator.createItem(item));
        }
        return list;
    }

    /**
     * Every model passed here must be a SyncItem, or the cast throws.
     */
    private static boolean hasRemoteId(Object item) {
        Long remoteId = ((SyncItem) item).getIdOnServer();
        // A server id of 0 or below counts as not on the server.
        return remoteId != null && remoteId > 0;
    }

    /**
     * How a bulk item points at a row of another table: by the row's server id, or as
     * "kind_set/local id" while the server does not have it. Null for no row.
     */
    public static Object reference(DbAdapterAbstract<?> dbAdapter, String setName, Long localId) {
        if (localId == null) {
            return null;
        }
        Object item = dbAdapter.getItemByLocalId(localId);
        // A local id without a row gives null, the same as no reference.
        if (item == null) {
            return null;
        }
        // For local id 7 in setName "group_set", an item the server lacks gives "group_set/7".
        return hasRemoteId(item) ? (Object) ((SyncItem) item).getIdOnServer() : setName + "/" + localId;
    }

    /**
     * The local id of the row that has the given server id, or null when there is none.
     */
    public static Long localId(DbAdapterAbstract<?> dbAdapter, Long remoteId) {
        if (remoteId == null) {
            return null;
        }
        Object item = dbAdapter.getItemByRemoteId(remoteId);
        return item == null ? null : ((SyncItem) item).getIdInDatabase();
    }
}
