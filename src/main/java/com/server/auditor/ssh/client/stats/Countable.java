/*
 * Names a statistic and supplies its current count for analytics reporting.
 */
package com.server.auditor.ssh.client.stats;

public interface Countable {

    public String getName();

    public long getCount();

}
