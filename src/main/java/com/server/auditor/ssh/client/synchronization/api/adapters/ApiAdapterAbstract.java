/*
 * Records local create, update and delete actions on a syncable model through an injected database
 * adapter, marking rows with a sync status: 1 after an add or edit, 2 for a pending removal. Both
 * setters must run before the item methods, since those use the adapter and putItem also calls the
 * converter.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.models.ContentValuesSource;
import com.server.auditor.ssh.client.models.SyncItem;

public abstract class ApiAdapterAbstract<ModelType extends ContentValuesSource & SyncItem, ApiModelType> {

    /**
     * A null model is ignored. A missing server id is read from the stored row with the same local
     * id. A value of -1 there means the row has no server copy, so the row is removed outright
     * instead of being marked.
     */
    public void deleteItem(ModelType dbModel) {
        if (dbModel != null) {
            Long remoteId = dbModel.getIdOnServer();
            int localId = (int) dbModel.getIdInDatabase();
            if (remoteId == null) {
                ModelType dbModel2 = mDBAdapter.getItemByLocalId(localId);
                remoteId = dbModel2.getIdOnServer();
            }

            if (remoteId != -1L) {
                // status 2: marked for removal
                dbModel.setStatus(2);
                mDBAdapter.editByLocalId(localId, dbModel);
            } else {
                mDBAdapter.removeItemByLocalId(localId);
            }
        }
    }

    public Long postItem(ModelType dbModel) {
        dbModel.setStatus(1);
        // The new local id is written back so the caller's object matches its row.
        Long localId = mDBAdapter.add(dbModel);
        dbModel.setIdInDatabase(localId);
        return localId;
    }
    public int putItem(ModelType dbModel) {
        if (dbModel == null) {
            return -1;
        }
        int localId = (int) dbModel.getIdInDatabase();
        dbModel.setStatus(1);
        int updatedRowsCount = mDBAdapter.editByLocalId(localId, dbModel);
        ApiModelType apiModel = mConverter.toApiModel(dbModel);
        if (apiModel == null) {
        }
        return updatedRowsCount;
    }

    public void setDBAdapter(DbAdapterAbstract<ModelType> DBAdapter) {
        mDBAdapter = DBAdapter;
    }
    public void setToApiConverter(ConverterToApi<ModelType, ApiModelType> Converter) {
        mConverter = Converter;
    }

    public interface ConverterToApi<T, D> {
        D toApiModel(T from);
    }

    private DbAdapterAbstract<ModelType> mDBAdapter;
    private ConverterToApi<ModelType, ApiModelType> mConverter;
}
