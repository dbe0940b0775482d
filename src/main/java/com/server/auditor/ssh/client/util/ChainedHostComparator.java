/*
 * Comparator for sorting hosts that chains three keys, each consulted only when the earlier ones
 * tie. Every argument is cast to Host, so sorting a list of anything else throws
 * ClassCastException.
 */
package com.server.auditor.ssh.client.util;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

final class ChainedHostComparator implements Comparator {
    private final Comparator primaryComparator;
    private final Comparator secondaryComparator;

    private ChainedHostComparator(Comparator primaryComparator, Comparator secondaryComparator) {
        this.primaryComparator = primaryComparator;
        this.secondaryComparator = secondaryComparator;
    }

    public static Comparator create(Comparator primaryComparator, Comparator secondaryComparator) {
        return new ChainedHostComparator(primaryComparator, secondaryComparator);
    }

    // Highest use counter first, then the primary comparator reversed, then the secondary one.
    @Override
    public int compare(Object lhs, Object rhs) {
        Host lhsHost = (Host) lhs;
        Host rhsHost = (Host) rhs;

        // Arguments are swapped to sort in descending order: lhs counter 5 and rhs counter 2
        // compare 2 with 5, giving a negative result, so lhs sorts first.
        int result = Integer.valueOf(rhsHost.getUseCounter()).compareTo(lhsHost.getUseCounter());

        if (result == 0) {
            // Swapping rhs and lhs reverses the primary comparator's order; the secondary call
            // below keeps the normal argument order.
            result = primaryComparator.compare(rhsHost, lhsHost);
        }
        if (result == 0) {
            result = secondaryComparator.compare(lhsHost, rhsHost);
        }

        return result;
    }
}
