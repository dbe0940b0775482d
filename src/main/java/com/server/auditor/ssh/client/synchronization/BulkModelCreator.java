/*
 * Builds the outgoing bulk sync payload from local changes. getBulkModel gathers each repository's
 * pending update models and each database adapter's deleted remote ids. When identity sync is off,
 * it removes identity data from what it gathered. It then runs every remaining model through
 * FieldEncryptor via encryptBulkModel and wraps the lists, the caller's isFull flag and last sync
 * time into one BulkModel. The class holds no state, so each call reads the repositories afresh.
 */
package com.server.auditor.ssh.client.synchronization;

import android.support.annotation.NonNull;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.encryption.BugReportingEncryptor;
import com.server.auditor.ssh.client.encryption.FieldEncryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.tag.Tag;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk;

import java.util.ArrayList;
import java.util.List;

class BulkModelCreator {

    /**
     * Each element is encrypted using its own runtime class, so the concrete model type's fields
     * are the ones handled. The call's result is not used, so the same list objects are later
     * handed to BulkModel. A null list is skipped.
     */
    private void encryptBulkModel(List<?> list) {
        if (list == null) return;
        for (Object object : list) {
            new FieldEncryptor(new BugReportingEncryptor()).encryptFields(object, object.getClass());
        }
    }

    /**
     * All thirteen repositories are read first and the deleted ids after them. isFull and
     * lastSyncedTime pass through untouched, and the returned BulkModel holds the repository lists
     * themselves once they have been encrypted.
     */
    @NonNull
    BulkModel getBulkModel(boolean isFull, AppComponent appComponent, String lastSyncedTime) {
        List listSshKeys = appComponent.sshKeyRepository().getUpdateModels();
        List<IdentityBulk> listIdentities = appComponent.identityRepository().getUpdateModels();
        List<HostBulk> listHosts = appComponent.hostRepository().getUpdateModels();
        List<SshConfigBulk> listSshConfigs = appComponent.sshConfigRepository().getUpdateModels();
        List<TelnetConfigBulk> listTelnetConfig = appComponent.telnetConfigRepository().getUpdateModels();
        List<ProxyBulk> listProxies = appComponent.proxyRepository().getUpdateModels();
        List<SnippetBulk> listSnippets = appComponent.snippetRepository().getUpdateModels();
        List<Tag> listTags = appComponent.tagRepository().getUpdateModels();
        List<TagHostBulk> listTagHosts = appComponent.tagHostRepository().getUpdateModels();
        List<ChainHostBulk> listChainHosts = appComponent.chainHostRepository().getUpdateModels();
        List<KnownHostBulk> recordKnownHosts = appComponent.knownHostRepository().getUpdateModels();
        List<RuleBulk> rules = appComponent.ruleRepository().getUpdateModels();
        List<GroupBulk> groups = appComponent.groupRepository().getUpdateModels();

        // DeleteSet takes twelve lists of deleted remote ids by position: ssh keys first and
        // identities third. The identity-off branch below relies on that order when it empties
        // those two slots. Chain hosts contribute no deleted ids here.
        DeleteSet deleteSet = new DeleteSet(
                appComponent.getSshKeyDBAdapter().getDeletedRemoteId(),
                appComponent.getSnippetDBAdapter().getDeletedRemoteId(),
                appComponent.getIdentityDBAdapter().getDeletedRemoteId(),
                appComponent.getHostDBAdapter().getDeletedRemoteId(),
                appComponent.getSshConfigDBAdapter().getDeletedRemoteId(),
                appComponent.getTelnetConfigDBAdapter().getDeletedRemoteId(),
                appComponent.getProxyDBAdapter().getDeletedRemoteId(),
                appComponent.getGroupDBAdapter().getDeletedRemoteId(),
                appComponent.getTagDBAdapter().getDeletedRemoteId(),
                appComponent.getTagHostDBAdapter().getDeletedRemoteId(),
                appComponent.getPFRulesDBAdapter().getDeletedRemoteId(),
                appComponent.getKnownHostsDBAdapter().getDeletedRemoteId());

        // Without identity sync, identities and ssh keys are not sent and child models drop their identity links
        if (!SyncServiceHelper.isIdentitySynced()) {
            // Swapping in empty lists means the identity and ssh key models fetched above are
            // neither encrypted nor sent.
            listIdentities = new ArrayList<>();
            listSshKeys = new ArrayList<>();

            // Any repository list may be null, hence the guards. The ids are cleared on the same
            // objects that are encrypted and sent below.
            if (listSshConfigs != null) {
                for (SshConfigBulk sshConfigBulk : listSshConfigs) {
                    sshConfigBulk.setIdentityId(null);
                }
            }

            if (listTelnetConfig != null) {
                for (TelnetConfigBulk telnetConfigBulk : listTelnetConfig) {
                    telnetConfigBulk.setIdentityId(null);
                }
            }

            if (listProxies != null) {
                for (ProxyBulk proxyBulk : listProxies) {
                    proxyBulk.setIdentityId(null);
                }
            }

            // The delete set is rebuilt rather than edited. The ssh key and identity slots become
            // empty lists, so local deletions of those are not reported, and every other adapter
            // is queried a second time for its deleted ids.
            deleteSet = new DeleteSet(
                    new ArrayList<Long>(),
                    appComponent.getSnippetDBAdapter().getDeletedRemoteId(),
                    new ArrayList<Long>(),
                    appComponent.getHostDBAdapter().getDeletedRemoteId(),
                    appComponent.getSshConfigDBAdapter().getDeletedRemoteId(),
                    appComponent.getTelnetConfigDBAdapter().getDeletedRemoteId(),
                    appComponent.getProxyDBAdapter().getDeletedRemoteId(),
                    appComponent.getGroupDBAdapter().getDeletedRemoteId(),
                    appComponent.getTagDBAdapter().getDeletedRemoteId(),
                    appComponent.getTagHostDBAdapter().getDeletedRemoteId(),
                    appComponent.getPFRulesDBAdapter().getDeletedRemoteId(),
                    appComponent.getKnownHostsDBAdapter().getDeletedRemoteId());
        }

        // Encryption comes after every list and id change above, so the models reach BulkModel in
        // the form FieldEncryptor leaves them, nulled identity ids included.
        encryptBulkModel(listSnippets);
        encryptBulkModel(listSshKeys);
        encryptBulkModel(listIdentities);
        encryptBulkModel(listSshConfigs);
        encryptBulkModel(listTelnetConfig);
        encryptBulkModel(listProxies);
        encryptBulkModel(listHosts);
        encryptBulkModel(rules);
        encryptBulkModel(listTagHosts);
        encryptBulkModel(recordKnownHosts);
        encryptBulkModel(listTags);
        encryptBulkModel(groups);
        encryptBulkModel(listChainHosts);

        return new BulkModel(
                isFull,
                listHosts,
                listSshConfigs,
                listTelnetConfig,
                listProxies,
                listSnippets,
                listSshKeys,
                groups,
                listTags,
                listTagHosts,
                listChainHosts,
                recordKnownHosts,
                rules,
                listIdentities,
                deleteSet,
                lastSyncedTime);
    }
}
