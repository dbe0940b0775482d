/*
 * Turns an intent carrying a host URI into a saved Host, reusing stored records where possible.
 * The URI's user, host and port become an SSH URI. The group and tag take their title from an
 * intent extra, or from a fixed default, and are matched against stored ones. If a host with the
 * same URI and group title is already stored, it is returned instead. Only when no such host
 * exists is the new host saved and linked to its tag.
 */
package com.server.auditor.ssh.client.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.hostconfig.TagHostLinker;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class HostIntentHandler {
    public static Host hostFromIntent(Intent intent) {
        final Uri uri = intent.getData();
        Host host = null;
        final String groupName = intent.getStringExtra("com.serverauditor.groupname");
        final String password = intent.getStringExtra("com.serverauditor.password");
        // A URI with no port gives -1 here, passed on as null: the default port.
        final URI sshUri = SshUriUtils.makeSshUri(uri.getUserInfo(), uri.getHost(), uri.getPort() > 0 ? uri.getPort() : null);

        // makeSshUri gives null for an empty host; the method then returns null without touching
        // the database.
        if (sshUri != null) {
            final GroupDBModel group = getOrCreateGroup(groupName);
            // The tag takes the same title as the group, so both are named from one extra.
            final TagDBModel tag = getOrCreateTag(groupName);

            final Identity identity = new Identity(sshUri.getUserInfo(), password, null, false);
            final SshProperties sshProperties = new SshProperties(sshUri.getPort(), null, null, null, identity, false, null);

            host = new Host(sshUri.getHost(), sshUri.getHost(), sshProperties, null, null, group, null);
            final List<TagDBModel> tags = new ArrayList<>();
            tags.add(tag);
            {
                final HostsDBAdapter hostsDBAdapter = AppComponent.getInstance().getHostDBAdapter();
                final SyncServiceHelper syncServiceHelper = AppComponent.getInstance().getSyncServiceHelper();
                final HostPersister hostPersister = AppComponent.getInstance().createHostPersister(syncServiceHelper);

                //Check for duplicate host
                final List<Host> hosts = hostsDBAdapter.getItemsForBaseAdapter();
                final List<Host> sameHosts = new ArrayList<>();
                for (final Host existingHost : hosts) {
                    // A match needs equal URIs and either both groups absent or equal group
                    // titles. If several hosts match, the last one found is returned.
                    if (existingHost.getUri().equals(host.getUri())) {
                        if (existingHost.getGroup() == null) {
                            if (host.getGroup() == null) {
                                sameHosts.add(existingHost);
                                host = existingHost;
                            }
                        } else if (host.getGroup() != null
                                && existingHost.getGroup().getTitle().equals(host.getGroup().getTitle())) {
                            sameHosts.add(existingHost);
                            host = existingHost;
                        }
                    }
                }
                // Saving happens only when nothing matched, so opening the same link twice yields
                // one stored host.
                if (sameHosts.isEmpty()) {
                    TagHostLinker.linkTagsToHost(hostPersister.saveHost(host), tags);
                }
            }
        }

        return host;
    }

    private static TagDBModel getOrCreateTag(final String tagTitle) {
        String title = "ConnectBot";
        if (!TextUtils.isEmpty(tagTitle)) {
            title = tagTitle;
        }
        final TagDBModel tag = new TagDBModel(title);
        final List<TagDBModel> tags = AppComponent.getInstance().getTagDBAdapter().getItemList(null);
        // The new model is compared with the stored list through equals. A stored match is
        // returned so its identity is kept; otherwise the new, unsaved model is returned.
        return tags.contains(tag) ? tags.get(tags.indexOf(tag)) : tag;
    }

    private static GroupDBModel getOrCreateGroup(final String groupName) {
        String title = "ConnectBot";
        if (!TextUtils.isEmpty(groupName)) {
            title = groupName;
        }
        final GroupDBModel group = new GroupDBModel(title);
        final List<GroupDBModel> groups = AppComponent.getInstance().getGroupDBAdapter().getItemList(null);
        // Same lookup as for tags: an equal stored group is reused, and otherwise a new, unsaved
        // model is returned.
        return groups.contains(group) ? groups.get(groups.indexOf(group)) : group;
    }
}
