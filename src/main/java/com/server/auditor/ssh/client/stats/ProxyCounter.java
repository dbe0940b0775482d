/*
 * Reports the proxy adapter's item count under the name Proxy, passing null as the where clause.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;

public class ProxyCounter implements Countable {

    @Override
    public String getName() {
        return "Proxy";
    }

    @Override
    public long getCount() {
        return AppComponent.getInstance().getProxyDBAdapter().getItemCount(null);
    }
}
