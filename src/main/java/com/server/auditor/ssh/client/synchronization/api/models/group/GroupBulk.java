/*
 * Builds one bulk-upload item from a local group row. BULK_CREATOR is the hook through which
 * BulkApiAdapter turns each GroupDBModel into a GroupBulk. The constructor reads the group, SSH
 * config and telnet config adapters from the AppComponent singleton to turn each local link into a
 * reference. It then sets exactly one of the two id fields. Gson maps each @Expose field to its
 * @SerializedName key.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

/**
 * A group to upload, with its parent group and configs as references.
 */
public class GroupBulk {

    /**
     * Holds no state, so one instance serves every caller; each call builds a new item from the
     * row it is given.
     */
    public static final BulkApiAdapter.BulkItemCreator<GroupBulk, GroupDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<GroupBulk, GroupDBModel>() {
                @Override
                public GroupBulk createItem(GroupDBModel dbModel) {
                    return new GroupBulk(dbModel);
                }
            };

    @Expose
    @SerializedName("id")
    public Long mId;
    @Expose
    @SerializedName("local_id")
    public Long mLocalId;
    @Encrypted
    @Expose
    @SerializedName("label")
    public String mTitle;
    @Expose
    @SerializedName("parent_group")
    public Object mParentGroupId;
    @Expose
    @SerializedName("ssh_config")
    public Object mSshConfigId;
    @Expose
    @SerializedName("telnet_config")
    public Object mTelnetConfigId;

    public GroupBulk(GroupDBModel dbModel) {
        AppComponent component = AppComponent.getInstance();
        mTitle = dbModel.getTitle();
        // Each reference pairs the adapter of the referenced table with that kind's set name, so
        // the three links must not share an adapter or a name.
        mParentGroupId = BulkApiAdapter.reference(component.getGroupDBAdapter(), "group_set", dbModel.getParentGroupId());
        mSshConfigId = BulkApiAdapter.reference(component.getSshConfigDBAdapter(), "sshconfig_set", dbModel.getSshConfigId());
        mTelnetConfigId = BulkApiAdapter.reference(component.getTelnetConfigDBAdapter(), "telnetconfig_set", dbModel.getTelnetConfigId());
        // Exactly one id key is filled. A server id of 5 sets id to 5 and leaves local_id null; a
        // server id of 0 or below sends the database row id as local_id. Gson leaves null fields
        // out unless it is set to serialize nulls.
        if (dbModel.getIdOnServer() > 0) {
            mId = dbModel.getIdOnServer();
        } else {
            mLocalId = dbModel.getIdInDatabase();
        }
    }
}
