/*
 * Counts non-deleted groups whose SSH config holds a visible identity, checking each group in
 * memory rather than in a query.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;

public class GroupsWithIdentityCounter implements Countable {

    @Override
    public String getName() {
        return "Groups (Identity)";
    }

    @Override
    public long getCount() {
        long count = 0;
        for (GroupDBModel i : AppComponent.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted()) {
            SshProperties sshConfig = i.getSshConfig();
            // Groups without an SSH config are skipped here and counted by
            // GroupsWithoutIdentityCounter instead, so the two counters split the non-deleted
            // groups between them with no overlap.
            if (sshConfig != null) {
                Identity identity = sshConfig.getIdentity();
                if (identity != null && identity.isVisible()) {
                    count++;
                }
            }
        }
        return count;
    }
}
