/*
 * Counts host rows whose local_config_id column is not null, through a where clause passed
 * straight to the adapter.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;

public class LocalHostsCounter implements Countable {

    @Override
    public String getName() {
        return "Hosts Local";
    }

    @Override
    public long getCount() {
        return AppComponent.getInstance().getHostDBAdapter().getItemCount(String.format("%s is not null", "local_config_id"));
    }
}
