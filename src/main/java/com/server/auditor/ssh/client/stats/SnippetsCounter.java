/*
 * Reports the snippet adapter's item count under the name Snippets, passing null as the where
 * clause.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;

public class SnippetsCounter implements Countable {

    @Override
    public String getName() {
        return "Snippets";
    }

    @Override
    public long getCount() {
        return AppComponent.getInstance().getSnippetDBAdapter().getItemCount(null);
    }
}
