/*
 * Reports the tag adapter's item count under the name Tags, passing null as the where clause.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;

public class TagsCounter implements Countable {

    @Override
    public String getName() {
        return "Tags";
    }

    @Override
    public long getCount() {
        return AppComponent.getInstance().getTagDBAdapter().getItemCount(null);
    }
}
