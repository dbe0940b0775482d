/*
 * Counts last-connection history rows with is_use_mosh=1, reported as History Mosh.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;

public class MoshHistoryCounter implements Countable {

    @Override
    public String getName() {
        return "History Mosh";
    }

    @Override
    public long getCount() {
        // Rows are matched on the flag column alone; history_type plays no part in this count.
        return AppComponent.getInstance().getLastConnectionDBAdapter().getItemCount(String.format(
                "%s=1",
                "is_use_mosh"
        ));
    }
}
