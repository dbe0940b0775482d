/*
 * Works out which connection protocols a group offers by walking from the given group up through
 * its parent groups. It notes whether any group on that chain has an SSH config and whether any
 * has a Telnet config, then combines the two findings into one of four ConnectionType values.
 */
package com.server.auditor.ssh.client.groupconfig;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

public class GroupConnectionResolver {

    public static ConnectionType getConnectionTypeByGroupId(Long groupId) {
        GroupDBAdapter groupDBAdapter = AppComponent.getInstance().getGroupDBAdapter();
        boolean isSshExists = false;
        boolean isTelnetExists = false;
        // Walk up the parent groups collecting which configs are present
        while (groupId != null) {
            GroupDBModel item = groupDBAdapter.getItemByLocalId(groupId);
            if (item != null) {
                if (item.getSshConfigId() != null) {
                    isSshExists = true;
                }
                if (item.getTelnetConfigId() != null) {
                    isTelnetExists = true;
                }
                // Once both kinds have been seen, no ancestor can change the result, so the walk
                // stops early.
                if (isSshExists && isTelnetExists) {
                    break;
                }
            }
            // The walk ends at a root group, whose parent id is null, or at a group id that has no
            // stored row.
            groupId = (item != null ? item.getParentGroupId() : null);
        }
        if (isSshExists && isTelnetExists) {
            return ConnectionType.both_ssh_telnet;
        } else if (isSshExists) {
            return ConnectionType.ssh;
        } else if (isTelnetExists) {
            return ConnectionType.telnet;
        } else {
            return ConnectionType.none;
        }
    }

}
