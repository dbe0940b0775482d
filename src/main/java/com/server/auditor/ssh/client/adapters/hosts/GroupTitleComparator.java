/*
 * Orders groups by title alphabetically, ignoring case, so "alpha" comes before "Beta".
 */
package com.server.auditor.ssh.client.adapters.hosts;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Comparator;

public class GroupTitleComparator implements Comparator<GroupDBModel> {
    @Override
    public int compare(GroupDBModel o1, GroupDBModel o2) {
        return o1.getTitle().compareToIgnoreCase(o2.getTitle());
    }
}
