/*
 * Connects the SSH config table to the shared API adapter base through an inline converter. Each
 * SshRemoteConfigDBModel row becomes an SshConfigBulk, the element type of BulkModel's
 * sshconfig_set list.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;

/**
 * Stores SSH config changes locally for the next sync.
 */
public class SshConfigApiAdapter extends ApiAdapterAbstract<SshRemoteConfigDBModel, SshConfigBulk> {

    public SshConfigApiAdapter(SshConfigDBAdapter dbAdapter) {
        setDBAdapter(dbAdapter);
        setToApiConverter(new ConverterToApi<SshRemoteConfigDBModel, SshConfigBulk>() {
            @Override
            public SshConfigBulk toApiModel(SshRemoteConfigDBModel from) {
                // The SshConfigBulk constructor reads everything it needs from the row.
                return new SshConfigBulk(from);
            }
        });
    }
}
