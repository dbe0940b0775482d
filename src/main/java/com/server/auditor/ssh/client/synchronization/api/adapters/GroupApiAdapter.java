/*
 * Connects the group table to the shared API adapter base. The base is typed to turn each
 * GroupDBModel row into a GroupChangePasswordModel, the element type of ChangePasswordModel's
 * group_set list.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupChangePasswordModel;

/**
 * Stores group changes locally for the next sync.
 */
public class GroupApiAdapter extends ApiAdapterAbstract<GroupDBModel, GroupChangePasswordModel> {

    public GroupApiAdapter(GroupDBAdapter dbAdapter) {
        setDBAdapter(dbAdapter);
        setToApiConverter(new ChangePasswordConverters.GroupConverter());
    }
}
