/*
 * Orders identities by title and SSH keys by label, alphabetically and ignoring case, as a shared,
 * stateless singleton comparator. Any pair that is not two identities or two keys compares as
 * equal.
 */
package com.server.auditor.ssh.client.adapters.grid2;

import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.models.Identity;

import java.util.Comparator;

final class ByNameComparator implements Comparator {

    private static final ByNameComparator instance = new ByNameComparator();

    private ByNameComparator() {
    }

    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        if (lhs instanceof Identity) {
            if (rhs instanceof Identity) {
                // Because case is ignored, "alpha" sorts before "Beta" even though 'B' precedes
                // 'a' in plain character order.
                return ((Identity) lhs).getTitle().compareToIgnoreCase(((Identity) rhs).getTitle());
            }
        } else if (lhs instanceof SshKeyInfo) {
            if (rhs instanceof SshKeyInfo) {
                return ((SshKeyInfo) lhs).getLabel().compareToIgnoreCase(((SshKeyInfo) rhs).getLabel());
            }
        }
        // Mixed pairs, such as an identity against a key, and any other types count as equal.
        return 0;
    }
}
