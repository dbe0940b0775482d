/*
 * Orders hosts by alias, ignoring case. A host with an empty alias is ordered by its host address
 * instead.
 */
package com.server.auditor.ssh.client.adapters.hosts;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

public class HostAliasComparator implements Comparator<Host> {
    @Override
    public int compare(Host o1, Host o2) {
        // order by alias if present, otherwise order by ip/domain
        String s1 = o1.getAlias();
        String s2 = o2.getAlias();
        if (TextUtils.isEmpty(s1)) {
            s1 = o1.getHost();
        }
        if (TextUtils.isEmpty(s2)) {
            s2 = o2.getHost();
        }
        // Example: a host with alias "" and host "db1" against a host with alias "Alpha" compares
        // "db1" with "Alpha", so Alpha sorts first.
        return s1.compareToIgnoreCase(s2);
    }
}
