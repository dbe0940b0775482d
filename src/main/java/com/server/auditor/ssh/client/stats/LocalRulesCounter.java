/*
 * Counts PFRules adapter rows whose type column equals the text Local Rule.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;

public class LocalRulesCounter implements Countable {

    @Override
    public String getName() {
        return "PFRules (Local)";
    }

    @Override
    public long getCount() {
        // Builds the clause type = "Local Rule"; only rows holding that exact stored string match.
        return AppComponent.getInstance().getPFRulesDBAdapter().getItemCount(String.format("%s = \"%s\"",
                "type", "Local Rule"));
    }
}
