/*
 * Counts PFRules adapter rows whose type column equals the text Remote Rule.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;

public class RemoteRulesCounter implements Countable {

    @Override
    public String getName() {
        return "PFRules (Remote)";
    }

    @Override
    public long getCount() {
        // Builds the clause type = "Remote Rule"; only rows holding that exact stored string
        // match.
        return AppComponent.getInstance().getPFRulesDBAdapter().getItemCount(String.format("%s = \"%s\"",
                "type", "Remote Rule"));
    }
}
