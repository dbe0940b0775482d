/*
 * Connects the proxy table to the shared API adapter base. The base is typed to turn each
 * ProxyDBModel row into a ProxyChangePasswordModel, the element type of ChangePasswordModel's
 * proxycommand_set list.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyChangePasswordModel;

/**
 * Stores proxy changes locally for the next sync.
 */
public class ProxyApiAdapter extends ApiAdapterAbstract<ProxyDBModel, ProxyChangePasswordModel> {

    public ProxyApiAdapter(ProxyDBAdapter dbAdapter) {
        setDBAdapter(dbAdapter);
        setToApiConverter(new ChangePasswordConverters.ProxyConverter());
    }
}
