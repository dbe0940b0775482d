/*
 * Puts hosts that have an interaction date first, in descending string order of the date. Hosts
 * without a date come after them. Ties, including two hosts without a date, are broken by
 * ascending id.
 */
package com.server.auditor.ssh.client.adapters.hosts;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

public class HostInteractionComparator implements Comparator<Host> {
    @Override
    public int compare(Host o1, Host o2) {
        boolean o1e = TextUtils.isEmpty(o1.getInteractionDate());
        boolean o2e = TextUtils.isEmpty(o2.getInteractionDate());
        if (o1e && o2e) {
            return Long.valueOf(o1.getId()).compareTo(o2.getId());
        } else if (o1e != o2e) {
            // Example: if o1 has no date and o2 has one, this returns 1 and o1 sorts after o2.
            return o1e ? 1:-1;
        } else if (o2.getInteractionDate().equals(o1.getInteractionDate())) {
            return Long.valueOf(o1.getId()).compareTo(o2.getId());
        }
        // The arguments are swapped to give descending order.
        return o2.getInteractionDate().compareTo(o1.getInteractionDate());
    }
}
