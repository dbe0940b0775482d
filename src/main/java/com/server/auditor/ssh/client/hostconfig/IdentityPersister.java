/*
 * Decides which identity row an SSH, Telnet or proxy config points to and writes it through the
 * identity API adapter. Visible identities are shared keychain entries, and the save methods only
 * reference them. Hidden ones belong to one config, so they are updated in place, created, or
 * deleted when the config no longer has an identity.
 */
package com.server.auditor.ssh.client.hostconfig;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

public class IdentityPersister {

    /**
     * identityId is the identity the config currently points to and must exist, since its row is
     * read without a null check. Returns the id to store on the config, or null when the config
     * has no identity. No new identity deletes a hidden stored one. A visible new identity returns
     * its own id with no write. A hidden new identity overwrites a hidden stored one, keeping its
     * local id, server id and update time, or is posted as a new row when the stored one is
     * visible.
     */
    public static Long saveSshIdentity(long identityId, SshProperties properties) {
        Long identityAddedLocalId = null;
        IdentityDBModel identityFromDb = AppComponent.getInstance().getIdentityDBAdapter().getItemByLocalId(identityId);
        if (properties == null || properties.getIdentity() == null) {
            if (!identityFromDb.isVisible()) {
                deleteIdentity(identityId);
            }
        } else {
            if (properties.getIdentity().isVisible()) {
                identityAddedLocalId = properties.getIdentity().getId();
            } else {
                Identity identity = properties.getIdentity();

                Long identitySshKeyId = null;
                if (identity.getSshKey() != null) {
                    identitySshKeyId = identity.getSshKey().getIdInDatabase();
                }

                IdentityDBModel dbModel = new IdentityDBModel(identity.getUsername(), identity.getPassword(),
                        identity.getTitle(), identitySshKeyId, identity.isVisible());
                if (identityFromDb.isVisible()) {
                    // A shared identity is left untouched; the config gets its own new one.
                    identityAddedLocalId = AppComponent.getInstance().getIdentityApiAdapter().postItem(dbModel);
                } else {
                    dbModel.setUpdatedAtTime(identityFromDb.getUpdatedAtTime());
                    dbModel.setIdInDatabase(identityId);
                    dbModel.setIdOnServer(identityFromDb.getIdOnServer());
                    AppComponent.getInstance().getIdentityApiAdapter().putItem(dbModel);

                    identityAddedLocalId = identityId;
                }
            }
        }

        return identityAddedLocalId;
    }

    /**
     * Same rules as saveSshIdentity, applied to the Telnet identity.
     */
    public static Long saveTelnetIdentity(long identityId, TelnetProperties properties) {
        Long identityAddedLocalId = null;
        IdentityDBModel identityFromDb = AppComponent.getInstance().getIdentityDBAdapter().getItemByLocalId(identityId);
        if (properties == null || properties.getIdentity() == null) {
            if (!identityFromDb.isVisible()) {
                deleteIdentity(identityId);
            }
        } else {
            if (properties.getIdentity().isVisible()) {
                identityAddedLocalId = properties.getIdentity().getId();
            } else {
                Identity identity = properties.getIdentity();

                Long identitySshKeyId = null;
                if (identity.getSshKey() != null) {
                    identitySshKeyId = identity.getSshKey().getIdInDatabase();
                }

                IdentityDBModel dbModel = new IdentityDBModel(identity.getUsername(), identity.getPassword(),
                        identity.getTitle(), identitySshKeyId, identity.isVisible());
                if (identityFromDb.isVisible()) {
                    identityAddedLocalId = AppComponent.getInstance().getIdentityApiAdapter().postItem(dbModel);
                } else {
                    dbModel.setUpdatedAtTime(identityFromDb.getUpdatedAtTime());
                    dbModel.setIdInDatabase(identityId);
                    dbModel.setIdOnServer(identityFromDb.getIdOnServer());
                    AppComponent.getInstance().getIdentityApiAdapter().putItem(dbModel);

                    identityAddedLocalId = identityId;
                }
            }
        }

        return identityAddedLocalId;
    }

    /**
     * Returns null for no identity, and the existing id when it is positive. Otherwise it posts a
     * new hidden identity, linking its SSH key if there is one, and returns the new local id.
     */
    public static Long saveIdentity(Identity identity) {
        Long identityId = null;
        if (identity == null) {
        } else if (identity.getId() > 0) {
            identityId = identity.getId();
        } else {
            IdentityDBModel identityDBModel = new IdentityDBModel(identity.getUsername(),
                    identity.getPassword(),
                    identity.getTitle(),
                    false);

            if (identity.getSshKey() != null)
                identityDBModel.setSshKeyId(identity.getSshKey().getIdInDatabase());

            identityId = AppComponent.getInstance().getIdentityApiAdapter().postItem(identityDBModel);
        }
        return identityId;
    }

    /**
     * The row is loaded first because the API adapter deletes by model, not by id.
     */
    public static void deleteIdentity(long identityId) {
        IdentityDBModel identityFromDb = AppComponent.getInstance().getIdentityDBAdapter().getItemByLocalId(identityId);
        AppComponent.getInstance().getIdentityApiAdapter().deleteItem(identityFromDb);
    }
}
