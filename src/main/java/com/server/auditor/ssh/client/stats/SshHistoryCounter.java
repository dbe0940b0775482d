/*
 * Counts last-connection history rows whose history_type column holds the name of
 * ConnectionType.ssh.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

public class SshHistoryCounter implements Countable {

    @Override
    public String getName() {
        return "History Ssh";
    }

    @Override
    public long getCount() {
        // The enum name is quoted into the clause, giving history_type="ssh", so renaming the
        // constant changes which stored rows match.
        return AppComponent.getInstance().getLastConnectionDBAdapter().getItemCount(String.format(
                "%s=\"%s\"",
                "history_type",
                ConnectionType.ssh.name()
        ));
    }
}
