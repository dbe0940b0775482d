/*
 * Maps the group table to GroupDBModel rows through DbAdapterAbstract and adds a lookup of a
 * group's direct children.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.List;

/**
 * Adapter for the group table.
 */
public class GroupDBAdapter extends DbAdapterAbstract<GroupDBModel> {

    public GroupDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return Table.GROUP;
    }

    @Override
    public GroupDBModel createItemFromCursor(Cursor cursor) {
        return new GroupDBModel(cursor);
    }

    /**
     * The groups whose parent is the given group.
     */
    public List<GroupDBModel> getItemsListByGroupId(long groupId) {
        // Only direct children match, and children with status 2 are included. Reaching
        // grandchildren takes a further call for each child.
        return getItemList("parent_group_id=?", new String[]{String.valueOf(groupId)});
    }
}
