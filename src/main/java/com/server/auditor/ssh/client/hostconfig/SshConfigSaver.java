/*
 * Creates, updates and deletes the SSH settings of a host together with the proxy, identity,
 * startup snippet and chain records they point to. An update loads the stored row, copies the
 * scalar settings onto it, then reconciles each linked record against the given properties before
 * writing the row through the API adapter. Creation saves the proxy and identity first so that
 * their ids are known when the row is built. Deletion removes dependent records before the row
 * itself.
 */
package com.server.auditor.ssh.client.hostconfig;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.properties.SshProperties;

public class SshConfigSaver {

    /**
     * Updates the SSH row with the given local id and returns that same local id; a row must exist
     * for localId, because its fields are read directly.
     */
    public static long updateSshHost(long localId,
                                     SshProperties sshProperties) {
        SshRemoteConfigDBModel oldSshRemoteConfigDBModel = AppComponent.getInstance()
                .getSshConfigDBAdapter()
                .getItemByLocalId(localId);
        // applySshProperties changes the loaded model in place and returns it, so
        // oldSshRemoteConfigDBModel and sshRemoteConfigDBModel are one object from here on, and
        // any setter below is visible through both names.
        SshRemoteConfigDBModel sshRemoteConfigDBModel = applySshProperties(
                oldSshRemoteConfigDBModel,
                sshProperties
        );

        sshRemoteConfigDBModel.setIdOnServer(oldSshRemoteConfigDBModel
                .getIdOnServer());

        // Identity ids are compared by value.
        if (sshProperties.getIdentity() != null &&
                sshRemoteConfigDBModel.getIdentityId() != null &&
                sshProperties.getIdentity().getId() == sshRemoteConfigDBModel
                        .getIdentityId()) {
            // Same identity as before: it is updated under its existing id rather than replaced.
            Long id = IdentityPersister.saveSshIdentity(oldSshRemoteConfigDBModel
                    .getIdentityId(),
                    sshProperties
            );
            sshRemoteConfigDBModel.setIdentityId(id);
        } else if (sshProperties.getIdentity() == null) {
            if (oldSshRemoteConfigDBModel.getIdentityId() != null) {
                // The properties carry no identity but the host had one; the old id is passed to
                // saveSshIdentity together with the properties, and whatever id it returns is
                // linked.
                Long id = IdentityPersister.saveSshIdentity(oldSshRemoteConfigDBModel
                        .getIdentityId(), sshProperties);
                sshRemoteConfigDBModel.setIdentityId(id);
            }
        } else {
            // A different identity, or a host that had none: the previous hidden identity is
            // removed first, then the given identity is saved through saveIdentity and its
            // returned id is linked.
            Long oldIdentityId = oldSshRemoteConfigDBModel.getIdentityId();
            if (oldIdentityId != null) {
                IdentityDBModel oldIdentity = AppComponent.getInstance().getIdentityDBAdapter()
                        .getItemByLocalId(oldIdentityId);
                // Only hidden identities belong to this host alone
                if (!oldIdentity.isVisible()) {
                    IdentityPersister.deleteIdentity(oldIdentityId);
                }
            }
            Long id = IdentityPersister.saveIdentity(sshProperties.getIdentity());
            sshRemoteConfigDBModel.setIdentityId(id);
        }

        // A changed proxy id replaces the old proxy, an equal id keeps the link, and a host
        // without a proxy gets the given one saved and linked.
        if (sshProperties.getProxy() != null) {
            if (sshRemoteConfigDBModel.getProxyId() != null) {
                // Proxy ids are compared by value.
                if (!sshRemoteConfigDBModel.getProxyId().equals(sshProperties.getProxy().getId())) {
                    // The old proxy is deleted before the new one is saved, and the new proxy's
                    // identity id is cleared first, so saveProxy receives that identity without an
                    // id.
                    ProxyPersister.deleteProxy(sshRemoteConfigDBModel.getProxyId().longValue());
                    if (sshProperties.getProxy().getIdentity() != null) {
                        sshProperties.getProxy().getIdentity().setId(null);
                    }
                    Long proxyId = ProxyPersister.saveProxy(sshProperties.getProxy());

                    sshRemoteConfigDBModel.setProxyId(proxyId);
                } else {
                    sshRemoteConfigDBModel.setProxyId(sshProperties.getProxy().getId());
                }
            } else{
                Long proxyId = ProxyPersister.saveProxy(sshProperties.getProxy());
                sshRemoteConfigDBModel.setProxyId(proxyId);
            }
        } else {
            // No proxy in the properties unlinks any proxy from the row.
            sshRemoteConfigDBModel.setProxyId(null);
            if (oldSshRemoteConfigDBModel.getProxyId() != null) {
                ProxyPersister.deleteProxy(oldSshRemoteConfigDBModel.getProxyId().longValue());
            }
        }


        // Snippet ids are compared by value; when both ids are present and equal, the link is left
        // unchanged.
        if (sshProperties.getStartupSnippet() != null &&
                sshRemoteConfigDBModel.getStartupSnippetId() != null &&
                sshProperties.getStartupSnippet().getId() != sshRemoteConfigDBModel
                        .getStartupSnippetId()) {
            sshRemoteConfigDBModel.setStartupSnippetId(sshProperties.getStartupSnippet().getId());
        } else if (sshProperties.getStartupSnippet() == null) {
            sshRemoteConfigDBModel.setStartupSnippetId(null);
        } else if (sshRemoteConfigDBModel.getStartupSnippetId() == null) {
            // This branch is reached when the row has no snippet yet, or when both ids are present
            // and equal; only the first case changes the link.
            sshRemoteConfigDBModel.setStartupSnippetId(sshProperties.getStartupSnippet().getId());
        }

        // Written through the API adapter only after all linked ids above are settled, so the
        // saved row carries the final proxy, identity and snippet ids.
        AppComponent.getInstance().getSshConfigApiAdapter().putItem(sshRemoteConfigDBModel);

        return sshRemoteConfigDBModel.getIdInDatabase();
    }

    /**
     * Copies only scalar SSH settings onto the given model and returns the same instance; proxy,
     * identity, snippet and server id are left for updateSshHost to handle.
     */
    private static SshRemoteConfigDBModel applySshProperties(
            SshRemoteConfigDBModel sshRemoteConfigDBModel,
            SshProperties sshProperties) {
        sshRemoteConfigDBModel.setCharset(sshProperties.getCharset());
        sshRemoteConfigDBModel.setColorScheme(sshProperties.getColorScheme());
        sshRemoteConfigDBModel.setFontSize(sshProperties.getFontSize());
        sshRemoteConfigDBModel.setIsCursorBlink(sshProperties.isCursorBlink());
        sshRemoteConfigDBModel.setIsPortForwarding(sshProperties.isIsPortForwarding());
        sshRemoteConfigDBModel.setPort(sshProperties.getPort());
        sshRemoteConfigDBModel.setKeepAlivePackages(sshProperties.getKeepAlivePackages());
        sshRemoteConfigDBModel.setStrictCheckHostKey(sshProperties.isStrictCheckHostKey());
        sshRemoteConfigDBModel.setTimeout(sshProperties.getTimeout());
        sshRemoteConfigDBModel.setUseSshKey(sshProperties.isUseSshKey());
        sshRemoteConfigDBModel.setUseMosh(sshProperties.isUseMosh());
        sshRemoteConfigDBModel.setUseAgentForwarding(sshProperties.isUseAgentForwarding());
        sshRemoteConfigDBModel.setEnvironmentVariables(sshProperties.getEnvironmentVariables());
        sshRemoteConfigDBModel.setMoshServerCommand(sshProperties.getMoshServerCommand());

        return sshRemoteConfigDBModel;
    }

    /**
     * Returns the id from postItem for the new SSH row, or null when no properties are given.
     * Proxy and identity are saved first and their new ids are written back onto the property
     * objects before toDBModel builds the row. saveProxy and saveIdentity are called even when
     * their object is null, and a null result is never written back.
     */
    public static Long createSshHost(SshProperties sshProperties
    ) {
        if (sshProperties == null) {
            return null;
        }

        Long proxyId = ProxyPersister.saveProxy(sshProperties.getProxy());
        if (sshProperties.getProxy() != null && proxyId != null) {
            sshProperties.getProxy().setId(proxyId);
        }

        Long identityId = IdentityPersister.saveIdentity(sshProperties.getIdentity());
        if (sshProperties.getIdentity() != null && identityId != null) {
            sshProperties.getIdentity().setId(identityId);
        }

        SshRemoteConfigDBModel sshDbModel = sshProperties.toDBModel();

        return AppComponent.getInstance().getSshConfigApiAdapter().postItem(sshDbModel);
    }

    /**
     * Deletes the SSH row with the given local id after its dependents: the linked proxy through
     * the proxy API adapter, the identity only when hidden, and any chain-host record keyed by
     * this row's local id.
     */
    public static void deleteSshHost(long localId) {
        SshRemoteConfigDBModel sshRemoteConfigDBModel = AppComponent.getInstance()
                .getSshConfigDBAdapter()
                .getItemByLocalId(localId);

        if (sshRemoteConfigDBModel.getProxyId() != null) {
            ProxyDBModel proxyDBModel = AppComponent
                    .getInstance()
                    .getProxyDBAdapter()
                    .getItemByLocalId(sshRemoteConfigDBModel.getProxyId());
            AppComponent.getInstance()
                    .getProxyApiAdapter().deleteItem(proxyDBModel);
        }

        if (sshRemoteConfigDBModel.getIdentityId() != null) {
            IdentityDBModel sshIdentityDBModel = AppComponent.getInstance().getIdentityDBAdapter()
                    .getItemByLocalId(sshRemoteConfigDBModel.getIdentityId());
            if (!sshIdentityDBModel.isVisible()) {
                AppComponent.getInstance().getIdentityApiAdapter().deleteItem(sshIdentityDBModel);
            }
        }

        // A single chain record is fetched for this config and removed through the DB adapter by
        // its own local id, not through an API adapter.
        ChainHostsDBAdapter chainDBAdapter = AppComponent.getInstance().getChainHostsDBAdapter();
        ChainHostsDBModel chainDBModel = chainDBAdapter
                .getChainHostByConfigId(sshRemoteConfigDBModel.getIdInDatabase());
        if (chainDBModel != null) {
            chainDBAdapter.removeItemByLocalId(chainDBModel.getIdInDatabase());
        }

        // The row itself goes last, after its linked ids have been read for the steps above.
        AppComponent.getInstance().getSshConfigApiAdapter().deleteItem(sshRemoteConfigDBModel);

    }


}
