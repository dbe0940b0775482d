/*
 * Orders identities and SSH keys newest first as a shared, stateless singleton comparator. Ids are
 * compared in descending order, and any pair that is not two identities or two keys compares as
 * equal.
 */
package com.server.auditor.ssh.client.adapters.grid2;

import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.models.Identity;

import java.util.Comparator;

final class ByDateComparator implements Comparator {

    private static final ByDateComparator instance = new ByDateComparator();

    private ByDateComparator() {
    }

    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        if (lhs instanceof Identity) {
            if (rhs instanceof Identity) {
                Long lhsId = Long.valueOf(((Identity) lhs).getId());
                Long rhsId = Long.valueOf(((Identity) rhs).getId());
                // The arguments are swapped so larger ids come first; for example, ids 3 and 7
                // sort as 7, then 3.
                return rhsId.compareTo(lhsId);
            }
        } else if (lhs instanceof SshKeyInfo) {
            if (rhs instanceof SshKeyInfo) {
                Integer lhsId = ((SshKeyInfo) lhs).getId();
                Integer rhsId = ((SshKeyInfo) rhs).getId();
                return rhsId.compareTo(lhsId);
            }
        }
        // Mixed pairs, such as an identity against a key, and any other types fall through to 0.
        return 0;
    }
}
