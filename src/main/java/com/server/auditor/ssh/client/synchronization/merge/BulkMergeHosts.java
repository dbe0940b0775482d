/*
 * Supplies BulkMergeBase with the host table, the "host_set" deletion key and a row builder for
 * each server host, with its config, group and OS references translated. putExtraValues then adds
 * the icon to the values, since the model constructor does not carry it. On an update,
 * getLocalColumns strips the listed columns from those values, so merge writes everything else
 * over the existing row.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import android.content.ContentValues;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;

/**
 * Takes the server's hosts in. The local shell config and the use counts stay this device's own.
 */
public class BulkMergeHosts extends BulkMergeBase<HostFullData, HostDBModel> {

    @Override
    protected DbAdapterAbstract<HostDBModel> getDbAdapter() {
        return AppComponent.getInstance().getHostDBAdapter();
    }

    @Override
    protected String getSetName() {
        return "host_set";
    }

    @Override
    protected HostDBModel createDbModel(HostFullData item) {
        AppComponent component = AppComponent.getInstance();
        return new HostDBModel(item.mAddress, item.mTitle, HostDBModel.parseOsModelType(item.mHostOs),
                BulkApiAdapter.localId(component.getSshConfigDBAdapter(), item.mSshConfigId),
                BulkApiAdapter.localId(component.getTelnetConfigDBAdapter(), item.mTelnetConfigId),
                null,
                BulkApiAdapter.localId(component.getGroupDBAdapter(), item.mGroupId),
                null, item.mInteractionDate, 0, item.mBackspaceType);
    }

    @Override
    protected void putExtraValues(ContentValues values, HostFullData item) {
        values.put(Column.ICON, item.mIcon);
    }

    @Override
    protected String[] getLocalColumns() {
        // These are removed only before editByLocalId, so an updated host keeps these three
        // columns as stored, while a newly inserted host still gets whatever the model wrote for
        // them.
        return new String[]{Column.LOCAL_CONFIG_ID, Column.RECENT_CONNECTION_DATE, Column.USE_COUNTER};
    }
}
