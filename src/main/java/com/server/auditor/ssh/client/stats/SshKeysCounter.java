/*
 * Reports the SSH key adapter's item count under the name SSH-Keys, passing null as the where
 * clause.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;

public class SshKeysCounter implements Countable {

    @Override
    public String getName() {
        return "SSH-Keys";
    }

    @Override
    public long getCount() {
        return AppComponent.getInstance().getSshKeyDBAdapter().getItemCount(null);
    }
}
