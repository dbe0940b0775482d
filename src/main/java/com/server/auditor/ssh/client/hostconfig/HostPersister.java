/*
 * Writes hosts and their SSH, Telnet and local configs through API adapters, and starts a full
 * sync after saves and updates. saveHost creates the configs first and stores their ids on the new
 * host row. updateHost merges the edit into the stored row, then creates, updates or deletes each
 * config depending on whether one was stored and whether the edit still has one. deleteHost
 * removes configs and chain references before the host row. The class also builds a host's display
 * label and pushes color scheme changes to open sessions of the edited host.
 */
package com.server.auditor.ssh.client.hostconfig;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.exceptions.ClientException;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigApiAdapter;
import com.server.auditor.ssh.client.util.DateTimeUtils;
import com.server.auditor.ssh.client.util.IdListConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HostPersister {
    /**
     * Package-private so GroupPersister can query hosts by group.
     */
    HostsDBAdapter hostsDbAdapter = AppComponent.getInstance().getHostDBAdapter();
    private HostsApiAdapter hostsApiAdapter = AppComponent.getInstance().getHostsApiAdapter();
    private SshConfigDBAdapter sshConfigDbAdapter = AppComponent.getInstance().getSshConfigDBAdapter();
    private SshConfigApiAdapter sshConfigApiAdapter = AppComponent.getInstance().getSshConfigApiAdapter();
    private IdentityDBAdapter identityDbAdapter = AppComponent.getInstance().getIdentityDBAdapter();
    private IdentityApiAdapter identityApiAdapter = AppComponent.getInstance().getIdentityApiAdapter();
    /**
     * Set only by the public constructor. saveHost and updateHost need it; deleteHost does not.
     */
    private SyncServiceHelper syncHelper;

    HostPersister() {
    }

    public HostPersister(SyncServiceHelper serviceHelper) {
        this();

        this.syncHelper = serviceHelper;
    }

    /**
     * A non-empty alias wins. Otherwise SSH hosts show the user and port from the safe SSH
     * properties, and other types show only the host. For user admin, host srv and port 2222 the
     * result is admin@srv:2222; with port null or 0 it is admin@srv; with an empty user it is just
     * srv.
     */
    public static String getDisplayName(Host host) {
        String displayName;
        if (!TextUtils.isEmpty(host.getAlias())) {
            displayName = host.getAlias();
        } else {
            String user = "";
            Integer port = 0;

            switch (host.getType()) {
                case ssh:
                    SshProperties safeProperties = host.getSafeSshProperties();
                    user = safeProperties.getUser();
                    port = safeProperties.getPort();
                    break;
            }

            if (TextUtils.isEmpty(user)) {
                displayName = host.getHost();
            } else if (port != null && port != 0) {
                displayName = String.format("%s@%s:%d", user, host.getHost(), port);
            } else {
                displayName = String.format("%s@%s", user, host.getHost());
            }

        }

        return displayName;
    }

    /**
     * Scans every chain not marked deleted and drops the host id from any chain that lists it.
     * That chain is marked with status 1 and written back by its SSH config id. For a chain
     * holding 3, 7 and 9 and deleted host 7, the saved list holds 3 and 9.
     */
    private void removeHostFromChains(long deletedHostId) {
        List<ChainHostsDBModel> allChains = AppComponent.getInstance().getChainHostsDBAdapter().getItemListWhichNotDeleted();
        for (ChainHostsDBModel chainHost : allChains) {
            ArrayList<Long> hostIds = IdListConverter.splitIds(chainHost.getChainigHosts());
            if (hostIds.contains(deletedHostId)) {
                // The id is boxed so the list removes it by value, not by index.
                hostIds.remove(Long.valueOf(deletedHostId));
                chainHost.setChainigHosts(IdListConverter.joinIds(hostIds));
                chainHost.setStatus(1);

                AppComponent.getInstance().getChainHostsDBAdapter().editByConfigId(chainHost.getSshConfigId(), chainHost.toContentValues());
            }
        }
    }

    /**
     * Stamps the interaction time, then creates the SSH, local and Telnet configs; saveLocalConfig
     * gives null when there are no local properties. The resulting ids go on the new host row.
     */
    public int saveHost(Host host) {
        host.setInteractionDate(DateTimeUtils.formatTimestamp(new Date()));

        Long sshConfigId = SshConfigSaver.createSshHost(host.getSshProperties());
        Long localConfigId = LocalConfigPersister.saveLocalConfig(host.getLocalProperties());
        Long telnetConfigId = TelnetConfigSaver.createTelnetHost(host.getTelnetProperties());

        Long goupId = null;
        if (host.getGroup() != null) {
            goupId = host.getGroup().getIdInDatabase();
            // A group with no positive local id is not stored yet. It is inserted first so the
            // host row gets a real group id.
            if (goupId <= 0){
                goupId = AppComponent.getInstance().getGroupDBAdapter().add(host.getGroup());
            }
        }


        HostDBModel hostDBModel = host.toDBModel(sshConfigId, telnetConfigId, localConfigId,
                goupId, host.getRecentConnectionDate(), host.getInteractionDate());

        Long hostId = hostsApiAdapter.postItem(hostDBModel);

        syncHelper.startFullSync();
        // The local id from postItem is returned as an int.
        return hostId.intValue();
    }

    /**
     * Chain references are cleaned only when the host has an SSH config. Every config is removed
     * before the host row is deleted through the API adapter.
     */
    public void deleteHost(long hostId) {
        HostDBModel hostDBModel = hostsDbAdapter.getItemByLocalId(hostId);
        if (hostDBModel.getSshConfigId() != null) {
            SshConfigSaver.deleteSshHost(hostDBModel.getSshConfigId());
            removeHostFromChains(hostId);
        }
        if (hostDBModel.getLocalConfigId() != null){
            LocalConfigPersister.deleteLocalConfig(hostDBModel.getLocalConfigId());
        }
        if (hostDBModel.getTelnetConfigId() != null) {
            TelnetConfigSaver.deleteTelnetHost(hostDBModel.getTelnetConfigId());
        }

        hostsApiAdapter.deleteItem(hostDBModel);
    }

    /**
     * Throws ClientException when no stored row has hostId. Returns true only when putItem reports
     * 1.
     */
    public boolean updateHost(long hostId, Host host) throws ClientException {
        HostDBModel oldDbHost = hostsDbAdapter.getItemByLocalId(hostId);
        if (oldDbHost == null)
            throw new ClientException("Old Host DB is not found");

        host.setId(hostId);
        HostDBModel hostDBModel = host.patchHostDBModel(oldDbHost);
        hostDBModel.setInteractionDate(DateTimeUtils.formatTimestamp(new Date()));

        // Local hosts touch only the local config, and remote hosts only SSH and Telnet. Each
        // config follows three cases: stored but dropped is deleted and its id cleared; stored and
        // kept is updated and takes the returned id; not stored is created only if properties
        // exist.
        if (host.getHostType() == HostType.local) {
            if (oldDbHost.hasLocalConfig()) {
                if (host.getLocalProperties() == null) {
                    LocalConfigPersister.deleteLocalConfig(oldDbHost.getLocalConfigId());
                    hostDBModel.setLocalConfigId(null);
                } else {
                    long newLocalConfigId = LocalConfigPersister.updateLocalConfig(oldDbHost.getLocalConfigId(), host.getLocalProperties());
                    hostDBModel.setLocalConfigId(newLocalConfigId);
                }
            } else {
                Long localConfigId = (host.getLocalProperties() != null) ?
                        LocalConfigPersister.saveLocalConfig(host.getLocalProperties()) : null;
                hostDBModel.setLocalConfigId(localConfigId);
            }
        } else if (host.getHostType() == HostType.remote) {
            if (oldDbHost.hasSshConfig()) {
                if (host.getSshProperties() == null) {
                    SshConfigSaver.deleteSshHost(oldDbHost.getSshConfigId());
                    hostDBModel.setSshConfigId(null);
                } else {
                    Long newSshConfigId = SshConfigSaver.updateSshHost(oldDbHost.getSshConfigId(), host.getSshProperties());
                    hostDBModel.setSshConfigId(newSshConfigId);
                }
            } else {
                Long sshConfigId = (host.getSshProperties() != null) ?
                        SshConfigSaver.createSshHost(host.getSshProperties()) : null;
                hostDBModel.setSshConfigId(sshConfigId);
            }

            if (oldDbHost.hasTelnetConfig()) {
                if (host.getTelnetProperties() == null) {
                    TelnetConfigSaver.deleteTelnetHost(oldDbHost.getTelnetConfigId());
                    hostDBModel.setTelnetConfigId(null);
                } else {
                    Long newTelnetConfigId = TelnetConfigSaver.updateTelnetHost(oldDbHost.getTelnetConfigId(), host.getTelnetProperties());
                    hostDBModel.setTelnetConfigId(newTelnetConfigId);
                }
            } else {
                Long telnetConfigId = (host.getTelnetProperties() != null) ?
                        TelnetConfigSaver.createTelnetHost(host.getTelnetProperties()) : null;
                hostDBModel.setTelnetConfigId(telnetConfigId);
            }
        }

        // apply the new color schemes to active sessions of this host
        List<ActiveConnection> activeSessions = SessionManager.getInstance().getActiveConnections();
        for (ActiveConnection con : activeSessions) {
            // Host ids are compared with equals so boxed values match by value, and sessions
            // without a host id are skipped. Each scheme is copied only when both the edit and the
            // session have that protocol's properties.
            if (con.getHostId() != null && con.getHostId().equals(hostId)) {
                // change current connection instance theme
                // change ssh theme
                if (host.getSshProperties() != null) {
                    if (con.getSshProperties() != null) {
                        con.getSshProperties().setColorScheme(host.getSshProperties().getColorScheme());
                    }
                }
                // change telnet theme
                if (host.getTelnetProperties() != null) {
                    if (con.getTelnetProperties() != null) {
                        con.getTelnetProperties().setColorScheme(host.getTelnetProperties().getColorScheme());
                    }
                }
                // change local theme
                if (host.getLocalProperties() != null) {
                    if (con.getLocalProperties() != null) {
                        con.getLocalProperties().setColorScheme(host.getLocalProperties().getColorScheme());
                    }
                }
            }
        }

        int result = hostsApiAdapter.putItem(hostDBModel);

        syncHelper.startFullSync();
        return result == 1;
    }
}
