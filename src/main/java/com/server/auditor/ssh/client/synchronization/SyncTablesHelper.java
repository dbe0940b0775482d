package com.server.auditor.ssh.client.synchronization;

import com.server.auditor.ssh.client.app.AppComponent;

/**
 * Marks whole tables to be sent again by the next sync.
 */
public class SyncTablesHelper {

    /**
     * Once identities take part in sync, every identity and key is sent, and so is every config
     * and proxy, which went up without their identity links until now.
     */
    public void markTableAsUpdateFailed() {
        AppComponent component = AppComponent.getInstance();
        // Rows marked 0 are set to 1, the status BulkApiAdapter sends. Rows that are already 1
        // keep it.
        component.getSshKeyDBAdapter().setStatus("status=0", 1);
        component.getIdentityDBAdapter().setStatus("status=0", 1);
        component.getSshConfigDBAdapter().setStatus("status=0", 1);
        component.getTelnetConfigDBAdapter().setStatus("status=0", 1);
        component.getProxyDBAdapter().setStatus("status=0", 1);
    }
}
