/*
 * Builds the SSH settings a host inherits from its group chain and merges them into the host.
 * getSshPropertiesForGroup walks from a group up through its parents, filling each still-unset
 * field of a fresh SshProperties from that group's SSH config, so the nearest group that supplies
 * a value wins. patchIdentitySsh tops up an identity already chosen by a nearer group with
 * credentials from farther groups. patchHostSshConfig runs the walk and then decides where on the
 * host the result goes.
 */
package com.server.auditor.ssh.client.groupconfig;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;

public class GroupSshConfigurator {

    /**
     * getSshPropertiesForGroup never returns null, so sshProperties is null only when the host has
     * no group. A local host with a group gets the group values patched into its local properties.
     * A host that already has SSH properties gets them patched in there. Any other host gets the
     * group result as its SSH config, or an empty SshProperties if it has no group. A local host
     * without a group falls through to the later branches.
     */
    public static Host patchHostSshConfig(Host host) {
        SshProperties sshProperties = null;
        if (host.getGroup() != null) {
            sshProperties = getSshPropertiesForGroup(host.getGroup().getIdInDatabase());
        }

        if (host.getType() == ConnectionType.local && sshProperties != null) {
            host.getLocalProperties().patchConfig(sshProperties);
        } else if (host.getSshProperties() != null) {
            if (sshProperties != null) {
                host.getSshProperties().patchConfig(sshProperties);
            }
        } else {
            if (sshProperties != null) {
                host.setConfig(ConnectionType.ssh, sshProperties);
            } else {
                host.setConfig(ConnectionType.ssh, new SshProperties());
            }
        }
        return host;
    }

    public static SshProperties getSshPropertiesForGroup(Long groupId) {
        GroupDBAdapter groupDBAdapter = AppComponent.getInstance().getGroupDBAdapter();
        IdentityDBAdapter identityDBAdapter = AppComponent.getInstance().getIdentityDBAdapter();
        SshConfigDBAdapter sshConfigDBAdapter = AppComponent.getInstance().getSshConfigDBAdapter();
        SnippetDBAdapter snippetDBAdapter = AppComponent.getInstance().getSnippetDBAdapter();
        ProxyDBAdapter proxyDBAdapter = AppComponent.getInstance().getProxyDBAdapter();

        // A null or empty field means no nearer group has supplied it yet, so each check below
        // only fills gaps and never overwrites a value.
        SshProperties endConfig = new SshProperties();
        // Walk up the parent groups; values from nearer groups take precedence
        while (groupId != null) {
            GroupDBModel groupDBModel = groupDBAdapter.getItemByLocalId(groupId);
            if (groupDBModel != null && groupDBModel.getSshConfigId() != null) {
                SshRemoteConfigDBModel sshConfig = sshConfigDBAdapter.getItemByLocalId(groupDBModel.getSshConfigId());
                // A port of 0 counts as unset, which leaves the port open for an ancestor. For
                // example, a child with port 0 and a parent with port 2222 gives 2222.
                if (endConfig.getPort() == null && sshConfig.getPort() != null && sshConfig.getPort() != 0) {
                    endConfig.setPort(sshConfig.getPort());
                }
                // The value is copied even when it is null, so the gap stays open for the next
                // ancestor. Charset below works the same way and also treats an empty string as
                // unset.
                if (endConfig.getColorScheme() == null) {
                    endConfig.setColorScheme(sshConfig.getColorScheme());
                }
                if (endConfig.getFontSize() == null && sshConfig.getFontSize() != null) {
                    endConfig.setFontSize(sshConfig.getFontSize());
                }
                if (TextUtils.isEmpty(endConfig.getCharset())) {
                    endConfig.setCharset(sshConfig.getCharset());
                }
                // The first identity found is kept whole. A farther group can only add missing
                // credentials to it, and only while that kept identity is not visible.
                if (endConfig.getIdentity() == null) {
                    if (sshConfig.getIdentityId() != null) {
                        IdentityDBModel identityDBModel = identityDBAdapter.getItemByLocalId(sshConfig.getIdentityId());
                        endConfig.setIdentity(identityDBModel.convertToIdentity());
                    }
                } else {
                    if (!endConfig.getIdentity().isVisible()) {
                        patchIdentitySsh(endConfig.getIdentity(), sshConfig);
                    }
                }

                if (endConfig.getStartupSnippet() == null && sshConfig.getStartupSnippetId() != null) {
                    SnippetDBModel snippetDBModel = snippetDBAdapter.getItemByLocalId(sshConfig.getStartupSnippetId());
                    // A snippet id with no stored row yields null, so an ancestor can still supply
                    // a startup snippet. The proxy below is handled the same way.
                    SnippetItem snippetItem = snippetDBModel != null ? new SnippetItem(snippetDBModel) : null;
                    endConfig.setStartupSnippet(snippetItem);
                }
                if (endConfig.getProxy() == null && sshConfig.getProxyId() != null) {
                    ProxyDBModel proxyDBModel = proxyDBAdapter.getItemByLocalId(sshConfig.getProxyId());
                    Proxy proxy = proxyDBModel != null ? new Proxy(proxyDBModel) : null;
                    endConfig.setProxy(proxy);
                }
                // Empty variable text from a group is skipped, so it cannot block a non-empty
                // value further up.
                if (endConfig.getEnvironmentVariables() == null && !TextUtils.isEmpty(sshConfig.getEnvironmentVariables())) {
                    endConfig.setEnvironmentVariables(sshConfig.getEnvironmentVariables());
                }
            }
            groupId = (groupDBModel != null ? groupDBModel.getParentGroupId() : null);
        }
        return endConfig;
    }

    /**
     * Fills the username, password and SSH key of endIdentity only where they are empty or null.
     * It takes them only from a stored identity that is itself not visible, and never replaces a
     * value that is already present.
     */
    private static void patchIdentitySsh(Identity endIdentity, SshRemoteConfigDBModel sshRemoteConfigDBModel) {
        if (sshRemoteConfigDBModel != null && sshRemoteConfigDBModel.getIdentityId() != null) {
            IdentityDBAdapter identityDBAdapter = AppComponent.getInstance().getIdentityDBAdapter();
            IdentityDBModel identityInDb = identityDBAdapter.getItemByLocalId(sshRemoteConfigDBModel.getIdentityId());

            if (!identityInDb.isVisible()) {
                if (TextUtils.isEmpty(endIdentity.getUsername()) && !TextUtils.isEmpty(identityInDb.getUsername())) {
                    endIdentity.setUsername(identityInDb.getUsername());
                }
                if (TextUtils.isEmpty(endIdentity.getPassword()) && !TextUtils.isEmpty(identityInDb.getPassword())) {
                    endIdentity.setPassword(identityInDb.getPassword());
                }
                if (endIdentity.getSshKey() == null && identityInDb.getSshKeyId() != null) {
                    endIdentity.setSshKey(AppComponent.getInstance().getSshKeyDBAdapter().getItemByLocalId(identityInDb.getSshKeyId()));
                }
            }
        }
    }
}
