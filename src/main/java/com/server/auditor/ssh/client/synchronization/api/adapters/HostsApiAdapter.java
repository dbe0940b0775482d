/*
 * Connects the host table to the shared API adapter base. The base is typed to turn each
 * HostDBModel row into a HostChangePasswordModel, the element type of ChangePasswordModel's
 * host_set list.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostChangePasswordModel;

/**
 * Stores host changes locally for the next sync.
 */
public class HostsApiAdapter extends ApiAdapterAbstract<HostDBModel, HostChangePasswordModel> {

    public HostsApiAdapter(HostsDBAdapter dbAdapter) {
        setDBAdapter(dbAdapter);
        setToApiConverter(new ChangePasswordConverters.HostConverter());
    }
}
