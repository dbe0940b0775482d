/*
 * Connects the SSH key table to the shared API adapter base. The base is typed to turn each
 * SshKeyDBModel row into an SshKeyChangePasswordModel, the element type of ChangePasswordModel's
 * sshkeycrypt_set list.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyChangePasswordModel;

/**
 * Stores SSH key changes locally for the next sync.
 */
public class SshKeyApiAdapter extends ApiAdapterAbstract<SshKeyDBModel, SshKeyChangePasswordModel> {

    public SshKeyApiAdapter(SshKeyDBAdapter dbAdapter) {
        setDBAdapter(dbAdapter);
        setToApiConverter(new ChangePasswordConverters.SshKeyConverter());
    }
}
