/*
 * Builds one bulk-upload item from a local host row. The host fields and the three references go
 * to HostWithForeign. The only extra fields this class adds are the two id keys. BULK_CREATOR is
 * the factory BulkApiAdapter calls once for each HostDBModel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

/**
 * A host to upload: by server id when the server has it, otherwise by local id.
 */
public class HostBulk extends HostWithForeign {

    /**
     * Holds no state; each call returns a new HostBulk for the given row.
     */
    public static final BulkApiAdapter.BulkItemCreator<HostBulk, HostDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<HostBulk, HostDBModel>() {
                @Override
                public HostBulk createItem(HostDBModel dbModel) {
                    return new HostBulk(dbModel);
                }
            };

    @Expose
    @SerializedName("id")
    public Long mId;
    @Expose
    @SerializedName("local_id")
    public Long mLocalId;

    public HostBulk(HostDBModel dbModel) {
        // The reference arguments are typed Object, so this call binds the protected Object
        // constructor rather than the public Long one. os_name is sent as the enum constant's
        // name().
        super(dbModel.getAddress(), dbModel.getTitle(), dbModel.getOsModelType().name(), dbModel.getIcon(),
                BulkApiAdapter.reference(AppComponent.getInstance().getSshConfigDBAdapter(), "sshconfig_set", dbModel.getSshConfigId()),
                BulkApiAdapter.reference(AppComponent.getInstance().getTelnetConfigDBAdapter(), "telnetconfig_set", dbModel.getTelnetConfigId()),
                BulkApiAdapter.reference(AppComponent.getInstance().getGroupDBAdapter(), "group_set", dbModel.getGroupId()),
                dbModel.getInteractionDate(), dbModel.getBackspaceType());
        // A positive server id goes out as id; otherwise the database row id goes out as local_id.
        // The other key stays null.
        if (dbModel.getIdOnServer() > 0) {
            mId = dbModel.getIdOnServer();
        } else {
            mLocalId = dbModel.getIdInDatabase();
        }
    }
}
