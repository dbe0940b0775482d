/*
 * Builds the Telnet settings a host inherits from its group chain and merges them into the host.
 * getTelnetPropertiesForGroup walks from a group up through its parents, filling only the
 * still-unset fields of a fresh TelnetProperties, so the nearest group that supplies a value wins.
 * patchIdentityTelnet adds missing credentials from farther groups to an identity that is already
 * chosen. patchHostTelnetConfig runs the walk and then places the result on the host.
 */
package com.server.auditor.ssh.client.groupconfig;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

public class GroupTelnetConfigurator {

    /**
     * The walk always returns an object, so telnetProperties is null only for a host without a
     * group. A local host with a group gets the values patched into its local properties. A host
     * that already has Telnet properties gets them patched in there. Any other host receives the
     * group result, or an empty TelnetProperties, as its Telnet config.
     */
    public static Host patchHostTelnetConfig(Host host) {
        TelnetProperties telnetProperties = null;
        if (host.getGroup() != null) {
            telnetProperties = getTelnetPropertiesForGroup(host.getGroup().getIdInDatabase());
        }

        if (host.getType() == ConnectionType.local && telnetProperties != null) {
            host.getLocalProperties().patchConfig(telnetProperties);
        } else if (host.getTelnetProperties() != null) {
            if (telnetProperties != null) {
                host.getTelnetProperties().patchConfig(telnetProperties);
            }
        } else {
            if (telnetProperties != null) {
                host.setConfig(ConnectionType.telnet, telnetProperties);
            } else {
                host.setConfig(ConnectionType.telnet, new TelnetProperties());
            }
        }
        return host;
    }

    public static TelnetProperties getTelnetPropertiesForGroup(Long groupId) {
        GroupDBAdapter groupDBAdapter = AppComponent.getInstance().getGroupDBAdapter();
        IdentityDBAdapter identityDBAdapter = AppComponent.getInstance().getIdentityDBAdapter();
        TelnetConfigDBAdapter telnetConfigDBAdapter = AppComponent.getInstance().getTelnetConfigDBAdapter();

        // Only port, color scheme, font size, charset and identity are inherited here, and a null
        // or empty field means no nearer group has set it yet.
        TelnetProperties endConfig = new TelnetProperties();
        // Walk up the parent groups; values from nearer groups take precedence
        while (groupId != null) {
            GroupDBModel groupDBModel = groupDBAdapter.getItemByLocalId(groupId);
            if (groupDBModel != null && groupDBModel.getTelnetConfigId() != null) {
                TelnetRemoteConfigDBModel telnetConfig = telnetConfigDBAdapter.getItemByLocalId(groupDBModel.getTelnetConfigId());
                // A port of 0 is treated as unset. For example, a child with 0 and a grandparent
                // with 23 gives 23.
                if (endConfig.getPort() == null && telnetConfig.getPort() != null && telnetConfig.getPort() != 0) {
                    endConfig.setPort(telnetConfig.getPort());
                }
                // Copying a null keeps the field open for an ancestor. Charset does the same and
                // also treats an empty string as unset.
                if (endConfig.getColorScheme() == null) {
                    endConfig.setColorScheme(telnetConfig.getColorScheme());
                }
                if (endConfig.getFontSize() == null && telnetConfig.getFontSize() != null) {
                    endConfig.setFontSize(telnetConfig.getFontSize());
                }
                if (TextUtils.isEmpty(endConfig.getCharset())) {
                    endConfig.setCharset(telnetConfig.getCharset());
                }
                // The nearest identity is kept. Farther groups only fill its empty username or
                // password, and only while it is not visible.
                if (endConfig.getIdentity() == null) {
                    if (telnetConfig.getIdentityId() != null) {
                        IdentityDBModel identityDBModel = identityDBAdapter.getItemByLocalId(telnetConfig.getIdentityId());
                        endConfig.setIdentity(identityDBModel.convertToIdentity());
                    }
                } else {
                    if (!endConfig.getIdentity().isVisible()) {
                        patchIdentityTelnet(endConfig.getIdentity(), telnetConfig);
                    }
                }
            }
            // A missing group row or a null parent id ends the walk.
            groupId = (groupDBModel != null ? groupDBModel.getParentGroupId() : null);
        }
        return endConfig;
    }

    /**
     * Fills only an empty username or password, taken from a stored identity that is not visible.
     * Existing values are never replaced.
     */
    private static void patchIdentityTelnet(Identity endIdentity, TelnetRemoteConfigDBModel telnetRemoteConfigDBModel) {
        if (telnetRemoteConfigDBModel != null && telnetRemoteConfigDBModel.getIdentityId() != null) {
            IdentityDBAdapter identityDBAdapter = AppComponent.getInstance().getIdentityDBAdapter();
            IdentityDBModel identityInDb = identityDBAdapter.getItemByLocalId(telnetRemoteConfigDBModel.getIdentityId());

            if (!identityInDb.isVisible()) {
                if (TextUtils.isEmpty(endIdentity.getUsername()) && !TextUtils.isEmpty(identityInDb.getUsername())) {
                    endIdentity.setUsername(identityInDb.getUsername());
                }
                if (TextUtils.isEmpty(endIdentity.getPassword()) && !TextUtils.isEmpty(identityInDb.getPassword())) {
                    endIdentity.setPassword(identityInDb.getPassword());
                }
            }
        }
    }
}
