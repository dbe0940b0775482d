/*
 * Saves and deletes host groups, extending HostPersister to reuse its hosts adapter and
 * deleteHost. saveGroup chooses between creation and update by local id and writes the group's SSH
 * and Telnet configs through SshConfigSaver and TelnetConfigSaver. It then stores the group
 * through the API adapter, passes the parent group id to the change callback and starts a full
 * sync. Deletion runs only after the user confirms a dialog. It walks each group's tree
 * depth-first, removing hosts, subgroups and configs before the group itself.
 */
package com.server.auditor.ssh.client.hostconfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.hosts.HostSelectionListener;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.dialogs.ConfirmDialogBuilder;

import java.util.List;

public class GroupPersister extends HostPersister {
    private Context context;
    private HostSelectionListener.GroupChangeCallback groupChangeListener;
    private GroupDBAdapter groupDbAdapter;
    private GroupApiAdapter groupApiAdapter;
    private SyncServiceHelper syncServiceHelper;

    /**
     * This constructor only loads the adapters; the public one adds the callback and sync helper.
     * The implicit super call runs HostPersister's no-argument constructor, so the inherited sync
     * helper stays unset. The only inherited method used here is deleteHost, which does not touch
     * it.
     */
    private GroupPersister(Context context) {
        this.context = context;
        groupDbAdapter = AppComponent.getInstance().getGroupDBAdapter();
        groupApiAdapter = AppComponent.getInstance().getGroupApiAdapter();
    }

    public GroupPersister(Context context, HostSelectionListener.GroupChangeCallback groupChangeListener, SyncServiceHelper serviceHelper) {
        this(context);
        this.groupChangeListener = groupChangeListener;
        this.syncServiceHelper = serviceHelper;
    }

    /**
     * The SSH and Telnet config rows are created first, so their ids are on the group before
     * postItem inserts it. The new local id from postItem is returned.
     */
    private long saveNewGroup(GroupDBModel groupDBModel) {
        SshProperties sshProperties = groupDBModel.getSshConfig();
        TelnetProperties telnetProperties = groupDBModel.getTelnetConfig();

        Long sshConfigId = SshConfigSaver.createSshHost(sshProperties);
        Long telnetConfigId = TelnetConfigSaver.createTelnetHost(telnetProperties);

        groupDBModel.setSshConfigId(sshConfigId);
        groupDBModel.setTelnetConfigId(telnetConfigId);

        long groupLocalId = groupApiAdapter.postItem(groupDBModel);
        return groupLocalId;
    }

    private Long updateGroup(GroupDBModel groupDBModel) {
        long groupId = groupDBModel.getIdInDatabase();
        GroupDBModel dbModel = groupDbAdapter.getItemByLocalId(groupId);

        // The stored row's server id and update time are copied onto the incoming model, so the
        // put below stays linked to the same server record.
        groupDBModel.setIdOnServer(dbModel.getIdOnServer());
        groupDBModel.setUpdatedAtTime(dbModel.getUpdatedAtTime());

        // Each config follows three cases. A stored config with no new one is deleted and its id
        // cleared. A stored config with a new one is updated and the returned id kept. With no
        // stored config, one is created only if the model has properties; otherwise the id is
        // null.
        if (dbModel.getSshConfigId() != null) {
            if (groupDBModel.getSshConfig() == null) {
                groupDBModel.setSshConfigId(null);
                SshConfigSaver.deleteSshHost(dbModel.getSshConfigId());
            } else {
                Long newSshConfigId = SshConfigSaver.updateSshHost(dbModel.getSshConfigId(), groupDBModel.getSshConfig());
                groupDBModel.setSshConfigId(newSshConfigId);
            }
        } else {
            Long sshConfigId = (groupDBModel.getSshConfig() != null) ?
                    SshConfigSaver.createSshHost(groupDBModel.getSshConfig()) : null;
            groupDBModel.setSshConfigId(sshConfigId);
        }

        if (dbModel.getTelnetConfigId() != null) {
            if (groupDBModel.getTelnetConfig() == null) {
                groupDBModel.setTelnetConfigId(null);
                TelnetConfigSaver.deleteTelnetHost(dbModel.getTelnetConfigId());
            } else {
                Long newTelnetConfigId = TelnetConfigSaver.updateTelnetHost(dbModel.getTelnetConfigId(), groupDBModel.getTelnetConfig());
                groupDBModel.setTelnetConfigId(newTelnetConfigId);
            }
        } else {
            Long telnetConfigId = (groupDBModel.getTelnetConfig() != null) ?
                    TelnetConfigSaver.createTelnetHost(groupDBModel.getTelnetConfig()) : null;
            groupDBModel.setTelnetConfigId(telnetConfigId);
        }

        groupApiAdapter.putItem(groupDBModel);
        syncServiceHelper.startFullSync();

        groupId = groupDBModel.getIdInDatabase();
        return groupId;
    }

    /**
     * Direct hosts go first, which also strips them from chains and removes their configs. Each
     * subgroup is then removed recursively, followed by this group's configs and last the group
     * row, so every descendant is gone before the group that holds it.
     */
    private void deleteGroupRecursively(GroupDBModel group) {
        List<HostDBModel> subHosts = hostsDbAdapter.getItemsListByGroupId(group.getIdInDatabase());
        for (HostDBModel subHost : subHosts) {
            deleteHost(subHost.getIdInDatabase());
        }

        List<GroupDBModel> subGroups = groupDbAdapter.getItemsListByGroupId(group.getIdInDatabase());
        for (GroupDBModel subGroup : subGroups) {
            deleteGroupRecursively(subGroup);
        }

        if (group.getSshConfigId() != null) {
            SshConfigSaver.deleteSshHost(group.getSshConfigId());
        }
        if (group.getTelnetConfigId() != null) {
            TelnetConfigSaver.deleteTelnetHost(group.getTelnetConfigId());
        }

        groupApiAdapter.deleteItem(group);
    }

    public long saveGroup(GroupDBModel groupDBModel) {
        long groupId;

        if (groupDBModel.getIdInDatabase() > 0) {
            groupId = updateGroup(groupDBModel);
        } else {
            groupId = saveNewGroup(groupDBModel);
        }

        if (groupChangeListener != null) {
            groupChangeListener.onGroupChanged(groupDBModel.getParentGroupId());
        }

        // The id is written back so the caller's model refers to the stored row. This matters for
        // a new group, whose id was not set before.
        groupDBModel.setIdInDatabase(groupId);

        syncServiceHelper.startFullSync();

        return groupId;
    }

    /**
     * The same listener serves both buttons, so only the positive button deletes, while either
     * button closes the dialog. After all groups are deleted, one full sync runs and the callback
     * receives parentGroupId.
     */
    public void confirmAndDeleteGroups(final List<GroupDBModel> groups, final Long parentGroupId) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(alertBuilder);

        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    for (GroupDBModel grp : groups) {
                        deleteGroupRecursively(grp);
                    }
                    syncServiceHelper.startFullSync();
                    groupChangeListener.onGroupChanged(parentGroupId);
                }

                dialog.cancel();
                dialog.dismiss();
            }
        };

        confirmDialogBuilder.build()
                .setPositiveButton(R.string.ok, okClickListener)
                .setNegativeButton(R.string.cancel, okClickListener)
                .create().show();
    }

}
