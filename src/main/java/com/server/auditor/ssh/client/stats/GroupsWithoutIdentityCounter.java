/*
 * Counts non-deleted groups that lack a visible identity: no SSH config, no identity, or an
 * identity marked invisible.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;

public class GroupsWithoutIdentityCounter implements Countable {

    @Override
    public String getName() {
        return "Groups (Without Identity)";
    }

    @Override
    public long getCount() {
        long count = 0;
        for (GroupDBModel i : AppComponent.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted()) {
            SshProperties sshConfig = i.getSshConfig();
            if (sshConfig != null) {
                Identity identity = sshConfig.getIdentity();
                // An invisible identity counts as none, mirroring the visible test in
                // GroupsWithIdentityCounter so each group lands in exactly one of the two counts.
                if (identity == null || !identity.isVisible()) {
                    count++;
                }
            } else {
                // A group with no SSH config at all is also counted as having no identity.
                count++;
            }
        }
        return count;
    }
}
