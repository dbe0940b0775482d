/*
 * Orders groups by database id, lowest first, comparing the ids as long values.
 */
package com.server.auditor.ssh.client.adapters.hosts;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Comparator;

public class GroupIdComparator implements Comparator<GroupDBModel> {
    @Override
    public int compare(GroupDBModel o1, GroupDBModel o2) {
        return Long.valueOf(o1.getIdInDatabase()).compareTo(o2.getIdInDatabase());
    }
}
