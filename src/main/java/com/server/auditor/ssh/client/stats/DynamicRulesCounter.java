/*
 * Counts PFRules adapter rows whose type column equals the text Dynamic Rule, reported as PFRules
 * (Dynamic).
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;

public class DynamicRulesCounter implements Countable {

    @Override
    public String getName() {
        return "PFRules (Dynamic)";
    }

    @Override
    public long getCount() {
        // Builds the where clause type = "Dynamic Rule", so only rows holding that exact stored
        // string match.
        return AppComponent.getInstance().getPFRulesDBAdapter().getItemCount(String.format("%s = \"%s\"",
                "type", "Dynamic Rule"));
    }
}
