/*
 * Counts last-connection history rows whose history_type column holds the name of
 * ConnectionType.local.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

public class LocalHistoryCounter implements Countable {

    @Override
    public String getName() {
        return "History Local";
    }

    @Override
    public long getCount() {
        // The enum name is quoted into the clause, giving history_type="local", so renaming the
        // constant changes which stored rows match.
        return AppComponent.getInstance().getLastConnectionDBAdapter().getItemCount(String.format(
                "%s=\"%s\"",
                "history_type",
                ConnectionType.local.name()
        ));
    }
}
