/*
 * Supplies BulkMergeBase with the group table, the "group_set" deletion key and a row builder,
 * while the base merge does the matching, skipping and writing. A group's parent group, SSH config
 * and Telnet config arrive as server ids and are each looked up through BulkApiAdapter.localId
 * against their own table.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;

/**
 * Takes the server's groups in; the list comes parents first, so a parent is always found.
 */
public class BulkMergeGroups extends BulkMergeBase<GroupFullData, GroupDBModel> {

    @Override
    protected DbAdapterAbstract<GroupDBModel> getDbAdapter() {
        return AppComponent.getInstance().getGroupDBAdapter();
    }

    @Override
    protected String getSetName() {
        return "group_set";
    }

    @Override
    protected GroupDBModel createDbModel(GroupFullData item) {
        AppComponent component = AppComponent.getInstance();
        GroupDBModel model = new GroupDBModel(item.mTitle);
        // This builder never returns null, so a group is written even when one of these lookups
        // finds no local row, unlike rules and tag links, which are dropped in that case.
        model.setParentGroupId(BulkApiAdapter.localId(component.getGroupDBAdapter(), item.mParentGroupId));
        model.setSshConfigId(BulkApiAdapter.localId(component.getSshConfigDBAdapter(), item.mSshConfigId));
        model.setTelnetConfigId(BulkApiAdapter.localId(component.getTelnetConfigDBAdapter(), item.mTelnetConfigId));
        return model;
    }
}
