/*
 * Stores and deletes proxy rows through the proxy API adapter, linking each proxy to an identity
 * saved through IdentityPersister.
 */
package com.server.auditor.ssh.client.hostconfig;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.models.proxy.Proxy;

public class ProxyPersister {

    /**
     * Returns null for no proxy, and the existing id when it is positive, so a stored proxy is not
     * rewritten. Otherwise it builds a row from the type name, host and port and attaches an
     * existing or newly saved identity. It then posts the row and returns the new local id.
     */
    public static Long saveProxy(Proxy proxy) {
        Long proxyId = null;

        if (proxy != null) {
            if (proxy.getId() > 0) {
                proxyId = proxy.getId();
            } else {
                ProxyDBModel proxyDBModel = new ProxyDBModel(proxy.getType().name(),
                        proxy.getHost(), proxy.getPort());

                if (proxy.getIdentity() != null) {
                    Long identityId = null;
                    if (proxy.getIdentity().getId() > 0) {
                        identityId = proxy.getIdentity().getId();
                    } else {
                        identityId = IdentityPersister.saveIdentity(proxy.getIdentity());
                    }
                    proxyDBModel.setIdentityId(identityId);
                }


                proxyId = AppComponent.getInstance().getProxyApiAdapter().postItem(proxyDBModel);
            }
        }

        return proxyId;
    }

    public static void deleteProxy(long localId) {
        // localId must name a stored proxy, since its row is read without a null check.
        ProxyDBModel proxyDBModel = AppComponent.getInstance().getProxyDBAdapter().getItemByLocalId(localId);
        // The proxy's own hidden identity is deleted before the proxy; a visible (keychain) one
        // stays.
        if (proxyDBModel.getIdentityId() != null && proxyDBModel.getIdentityId() > 0
                && !AppComponent.getInstance().getIdentityDBAdapter().getItemByLocalId(proxyDBModel.getIdentityId()).isVisible()) {
            IdentityPersister.deleteIdentity(proxyDBModel.getIdentityId());
        }
        AppComponent.getInstance().getProxyApiAdapter().deleteItem(proxyDBModel);
    }
}
