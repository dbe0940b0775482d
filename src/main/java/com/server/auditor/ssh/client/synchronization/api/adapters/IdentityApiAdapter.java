/*
 * Connects the identity table to the shared API adapter base. The base is typed to turn each
 * IdentityDBModel row into an IdentityChangePasswordModel, the element type of
 * ChangePasswordModel's sshidentity_set list.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityChangePasswordModel;

/**
 * Stores identity changes locally for the next sync.
 */
public class IdentityApiAdapter extends ApiAdapterAbstract<IdentityDBModel, IdentityChangePasswordModel> {

    public IdentityApiAdapter(IdentityDBAdapter dbAdapter) {
        setDBAdapter(dbAdapter);
        setToApiConverter(new ChangePasswordConverters.IdentityConverter());
    }
}
