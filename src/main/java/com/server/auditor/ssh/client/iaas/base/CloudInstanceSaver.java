package com.server.auditor.ssh.client.iaas.base;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.hostconfig.TagHostLinker;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import java.util.List;

/**
 * Stores the chosen cloud instances as SSH hosts in one group with the same tags.
 */
public final class CloudInstanceSaver {

    private CloudInstanceSaver() {
    }

    /**
     * group may be null, which saves the hosts without a group; an id of 0 or less means the group
     * is not stored yet.
     */
    public static void save(GroupDBModel group, List<TagDBModel> tags, List<CloudInstance> instances) {
        // A new group is stored once here, so that every host goes into the same one.
        if (group != null && group.getIdInDatabase() <= 0) {
            // The id from the adapter is set on the model before any host refers to it.
            group.setIdInDatabase(AppComponent.getInstance().getGroupDBAdapter().add(group));
        }
        HostPersister persister = new HostPersister(AppComponent.getInstance().getSyncServiceHelper());
        for (CloudInstance instance : instances) {
            // Each host gets its own SshProperties instance.
            Host host = new Host(instance.getHostname(), instance.getAlias(), new SshProperties(),
                    null, null, group, null);
            // Tags are linked to the host that saveHost returns; every host gets the same tag
            // list.
            TagHostLinker.linkTagsToHost(persister.saveHost(host), tags);
        }
    }
}
