/*
 * Connects the known hosts table to the shared API adapter base. The base is typed to turn each
 * KnownHostsDBModel row into a KnownHostChangePasswordModel, the element type of
 * ChangePasswordModel's knownhost_set list.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostChangePasswordModel;

/**
 * Stores known host changes locally for the next sync.
 */
public class KnownHostsApiAdapter extends ApiAdapterAbstract<KnownHostsDBModel, KnownHostChangePasswordModel> {

    public KnownHostsApiAdapter(KnownHostsDBAdapter dbAdapter) {
        setDBAdapter(dbAdapter);
        setToApiConverter(new ChangePasswordConverters.KnownHostConverter());
    }
}
