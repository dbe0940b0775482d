/*
 * Adapts ConnectionListener for group items: the connection callbacks do nothing, while the
 * item-removal callbacks load the affected groups from the database and pass them to the abstract
 * showGroup and showGroups.
 */
package com.server.auditor.ssh.client.fragments.hosts;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupSelectionListener implements ConnectionListener {
    @Override
    public void onConnectionAdded(Connection connection) {

    }

    @Override
    public void onConnectionMoved(Connection connection, long groupId) {

    }

    @Override
    public void onConnectionEdited(Connection connection) {

    }

    @Override
    public void onConnectionDeleted(Connection connection) {

    }

    @Override
    public void onItemRemoved(long groupId) {
        // Looks the group up by its local id and hands the model to showGroup.
        showGroup(AppComponent.getInstance().getGroupDBAdapter().getItemByLocalId(groupId));
    }

    @Override
    public void onItemsRemoved(long[] groupIds) {
        List<GroupDBModel> groupDBModels = new ArrayList<>();
        Long parentGroupId = null;
        // Ids of zero or less are skipped, which covers the -1 placeholders that
        // HostsFragment.deleteSelected puts in for selected hosts. The parent id passed on comes
        // from the first group collected, and showGroups is called only when at least one group
        // was found.
        for (long groupId : groupIds) {
            if (groupId > 0) {
                GroupDBModel group = AppComponent.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
                groupDBModels.add(group);
                if (parentGroupId == null) {
                    parentGroupId = group.getParentGroupId();
                }
            }
        }

        if (groupDBModels.size() > 0)
            showGroups(groupDBModels, parentGroupId);
    }

    public abstract void showGroup(GroupDBModel group);

    public abstract void showGroups(List<GroupDBModel> groups, Long parentGroupId);
}
