/*
 * Creates, updates and deletes the telnet settings of a host along with the identity they link to.
 * An update loads the stored row, overwrites its scalar settings, reconciles the identity in the
 * same three ways as the SSH saver, then writes the row through the API adapter. Creation saves
 * the identity first so its id goes into the new row. Deletion removes a hidden identity before
 * the row.
 */
package com.server.auditor.ssh.client.hostconfig;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

public class TelnetConfigSaver {
    /**
     * Updates the telnet row with the given local id, which must exist, and returns that local id.
     * applyTelnetProperties returns the loaded instance, so oldTelnetRemoteConfigDBModel and
     * sshRemoteConfigDBModel refer to one object.
     */
    public static long updateTelnetHost(long localId,
                                        TelnetProperties telnetProperties) {
        TelnetRemoteConfigDBModel oldTelnetRemoteConfigDBModel = AppComponent
                .getInstance()
                .getTelnetConfigDBAdapter()
                .getItemByLocalId(localId);
        TelnetRemoteConfigDBModel sshRemoteConfigDBModel = applyTelnetProperties(
                oldTelnetRemoteConfigDBModel,
                telnetProperties
        );

        sshRemoteConfigDBModel.setIdOnServer(oldTelnetRemoteConfigDBModel
                .getIdOnServer());

        // Identity ids are compared by value, as in the SSH saver.
        if (telnetProperties.getIdentity() != null &&
                sshRemoteConfigDBModel.getIdentityId() != null &&
                telnetProperties.getIdentity().getId() == sshRemoteConfigDBModel
                        .getIdentityId()) {
            // Same identity id: it is updated under the existing id instead of being replaced.
            Long id = IdentityPersister.saveTelnetIdentity(oldTelnetRemoteConfigDBModel
                    .getIdentityId(),
                    telnetProperties
            );
            sshRemoteConfigDBModel.setIdentityId(id);
        } else if (telnetProperties.getIdentity() == null) {
            if (oldTelnetRemoteConfigDBModel.getIdentityId() != null) {
                // No identity given but one was linked: the old id goes to saveTelnetIdentity with
                // the properties, and the returned id is linked.
                Long id = IdentityPersister.saveTelnetIdentity(oldTelnetRemoteConfigDBModel
                        .getIdentityId(), telnetProperties);
                sshRemoteConfigDBModel.setIdentityId(id);
            }
        } else {
            Long oldIdentityId = oldTelnetRemoteConfigDBModel.getIdentityId();
            if (oldIdentityId != null) {
                IdentityDBModel oldIdentity = AppComponent.getInstance().getIdentityDBAdapter()
                        .getItemByLocalId(oldIdentityId);
                // Only hidden identities belong to this host alone
                if (!oldIdentity.isVisible()) {
                    IdentityPersister.deleteIdentity(oldIdentityId);

                }
            }
            // The new or changed identity is saved after any hidden predecessor has been deleted,
            // and its returned id replaces the link.
            Long id = IdentityPersister.saveIdentity(telnetProperties.getIdentity());
            sshRemoteConfigDBModel.setIdentityId(id);
        }

        AppComponent.getInstance()
                .getTelnetConfigApiAdapter()
                .putItem(sshRemoteConfigDBModel);

        return sshRemoteConfigDBModel.getIdInDatabase();
    }

    /**
     * Copies charset, colour scheme, font size, cursor blink and port onto the given model and
     * returns the same instance; identity and server id are left to the caller.
     */
    private static TelnetRemoteConfigDBModel applyTelnetProperties(
            TelnetRemoteConfigDBModel telnetRemoteConfigDBModel,
            TelnetProperties telnetProperties) {

        telnetRemoteConfigDBModel.setCharset(telnetProperties.getCharset());
        telnetRemoteConfigDBModel.setColorScheme(telnetProperties.getColorScheme());
        telnetRemoteConfigDBModel.setFontSize(telnetProperties.getFontSize());
        telnetRemoteConfigDBModel.setIsCursorBlink(telnetProperties.isCursorBlink());
        telnetRemoteConfigDBModel.setPort(telnetProperties.getPort());

        return telnetRemoteConfigDBModel;
    }

    /**
     * Returns the id from postItem, or null for null properties; the saved identity's id is
     * written back onto the properties before toDBModel builds the row.
     */
    public static Long createTelnetHost(TelnetProperties telnetProperties
    ) {
        if (telnetProperties == null) {
            return null;
        }

        Long identityId = IdentityPersister.saveIdentity(telnetProperties.getIdentity());
        if (telnetProperties.getIdentity() != null && identityId != null) {
            telnetProperties.getIdentity().setId(identityId);
        }

        TelnetRemoteConfigDBModel sshDbModel = telnetProperties.toDBModel();

        return AppComponent.getInstance().getTelnetConfigApiAdapter().postItem(sshDbModel);
    }

    /**
     * Deletes the telnet row with the given local id. Its identity is deleted through the API
     * adapter only when hidden, and the row goes last, after its identity id has been read.
     */
    public static void deleteTelnetHost(long localId) {
        TelnetRemoteConfigDBModel telnetRemoteConfigDBModel = AppComponent.getInstance()
                .getTelnetConfigDBAdapter()
                .getItemByLocalId(localId);

        if (telnetRemoteConfigDBModel.getIdentityId() != null) {
            IdentityDBModel sshIdentityDBModel = AppComponent.getInstance().getIdentityDBAdapter()
                    .getItemByLocalId(telnetRemoteConfigDBModel.getIdentityId());
            if (!sshIdentityDBModel.isVisible()) {
                AppComponent.getInstance().getIdentityApiAdapter().deleteItem(sshIdentityDBModel);
            }
        }

        AppComponent.getInstance().getTelnetConfigApiAdapter().deleteItem(telnetRemoteConfigDBModel);

    }
}
