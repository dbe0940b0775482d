package com.server.auditor.ssh.client.synchronization.merge;

import android.content.ContentValues;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncDBModel;
import com.server.auditor.ssh.client.encryption.BugReportingEncryptor;
import com.server.auditor.ssh.client.encryption.FieldEncryptor;
import com.server.auditor.ssh.client.synchronization.SyncIntentService;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataItem;

import java.util.List;

/**
 * Takes the server's objects of one kind into its table: each object updates the row it came from
 * (found by the local id the server echoes, or by server id) or becomes a new row, decrypted and
 * marked as synced. Then the rows deleted on the server are removed.
 */
abstract class BulkMergeBase<F extends FullDataItem, D extends SyncDBModel> {

    protected abstract DbAdapterAbstract<D> getDbAdapter();

    /**
     * The key under which the DeleteSet lists the server ids of removed objects of this kind.
     */
    protected abstract String getSetName();

    /**
     * The row for a server object, its references turned into local ids; null when a row it
     * cannot do without is missing here.
     */
    protected abstract D createDbModel(F item);

    /**
     * Columns that only this device keeps, which an update from the server leaves as they are.
     */
    protected String[] getLocalColumns() {
        return new String[0];
    }

    protected void putExtraValues(ContentValues values, F item) {
    }

    public void merge(List<F> items, DeleteSet deleteSet, SyncIntentService.MergeType mergeType) {
        DbAdapterAbstract<D> adapter = getDbAdapter();
        if (items != null) {
            FieldEncryptor decryptor = new FieldEncryptor(new BugReportingEncryptor());
            for (F item : items) {
                // The echoed local id is tried first: a row made here has no server id yet, so
                // only its local id finds it.
                D local = item.mLocalId != null ? adapter.getItemByLocalId(item.mLocalId) : null;
                if (local == null) {
                    // Otherwise the row is looked up by server id; when neither finds it, the item
                    // becomes a new row.
                    local = adapter.getItemByRemoteId(item.mId);
                }
                if (local != null && keepsLocalChange(local, item, mergeType)) {
                    continue;
                }
                // Decrypts the item's fields in place, and only for items that are actually
                // written.
                decryptor.decryptFields(item, item.getClass());
                D model = createDbModel(item);
                // A missing required reference drops only this item; the rest of the list still
                // merges.
                if (model == null) {
                    continue;
                }
                model.setIdOnServer(item.mId);
                // Status 0 marks the row as synced, which clears any pending local change.
                model.setStatus(0);
                model.setUpdatedAtTime(item.mUpdatedAt);
                ContentValues values = model.toContentValues();
                putExtraValues(values, item);
                if (local == null) {
                    adapter.bulkInsert(new ContentValues[]{values});
                } else {
                    // Only on update: a new row keeps every column from the model.
                    for (String column : getLocalColumns()) {
                        values.remove(column);
                    }
                    adapter.editByLocalId(local.getIdInDatabase(), values);
                }
            }
        }
        // Deletions run after all items, so an id that is both sent and deleted ends up removed.
        if (deleteSet != null) {
            for (Long remoteId : deleteSet.getIds(getSetName())) {
                adapter.removeItemByRemoteId(remoteId);
            }
        }
    }

    /**
     * A row deleted here waits for its deletion to go up. A row changed here stays as it is while
     * the server still has the copy it was changed from; a newer copy (the server's answer to
     * sending the change among them) wins, and on the first merge of a login the server wins.
     */
    private boolean keepsLocalChange(D local, F item, SyncIntentService.MergeType mergeType) {
        if (local.getStatus() == 2) {
            return true;
        }
        // Example: a local row with status 1 and updated time T, and a server copy with time T and
        // no local id. That copy is the one the change was made from, so the local row stays.
        return local.getStatus() == 1 && mergeType == SyncIntentService.MergeType.DefaultMerge
                && item.mLocalId == null && item.mUpdatedAt != null
                && item.mUpdatedAt.equals(local.getUpdatedAtTime());
    }
}
