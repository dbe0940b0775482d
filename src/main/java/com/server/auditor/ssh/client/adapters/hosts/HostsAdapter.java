/*
 * Extends the group-and-host adapter so that each redraw first rewrites the inherited items list.
 * Groups come first, and hosts whose header text matches the list given to setHosts are dropped.
 */
package com.server.auditor.ssh.client.adapters.hosts;

import android.content.Context;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

public class HostsAdapter extends com.server.auditor.ssh.client.adapters.hosts.GroupHostsAdapter {

    private List<Host> hosts = new ArrayList<>();

    public HostsAdapter(Context context) {
        super(context);
    }

    /**
     * The copied list is only used at the next notifyDataSetChanged; this call does not redraw.
     */
    public void setHosts(List<Host> hosts) {
        this.hosts.clear();
        this.hosts.addAll(hosts);
    }

    @Override
    public void notifyDataSetChanged() {
        // groups first, then the hosts whose header text is not among the set hosts
        List<GroupDBModel> groups = new ArrayList<>();
        List<Host> hosts = new ArrayList<>();
        // Example: with set hosts [web], items [Host web, Group g, Host db] become [g, db]. Items
        // that are neither a Host nor a GroupDBModel are dropped.
        for (Object o : items) {
            if (o instanceof Host) {
                boolean hasGroup = false;
                for (Host h : this.hosts) {
                    if (h.getHeaderText().equals(((Host) o).getHeaderText())) {
                        hasGroup = true;
                    }
                }
                if (!hasGroup) {
                    hosts.add((Host) o);
                }
            } else if (o instanceof GroupDBModel) {
                groups.add((GroupDBModel) o);
            }
        }

        items.clear();
        items.addAll(groups);
        items.addAll(hosts);
        // Runs after the rewrite, so the base adapter draws the new list.
        super.notifyDataSetChanged();
    }
}
