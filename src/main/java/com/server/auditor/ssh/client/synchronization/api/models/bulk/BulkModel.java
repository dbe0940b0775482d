/*
 * Holds one bulk upload for Gson to write as JSON. Each field is exposed under the server's key
 * for one kind of object, and the constructor is the only place values are set, so an instance
 * stays as built. Unlike ChangePasswordModel, it also covers the SSH config, Telnet config,
 * tag-host and chain-host kinds, and adds the deletions and the sync time.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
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

import java.util.List;

/**
 * One bulk upload: every changed object of each kind, the deletions, and the time of the last
 * sync. With full data the server answers with everything changed since that time, otherwise
 * only with the objects sent.
 */
public class BulkModel {
    @Expose
    @SerializedName("full_data")
    private boolean mIsFull;
    /**
     * The same keys name the lists in BulkModelFullData, the server's answer, so each kind sent
     * here is read back under its own key.
     */
    @Expose
    @SerializedName("host_set")
    private List<HostBulk> mHosts;
    @Expose
    @SerializedName("sshconfig_set")
    private List<SshConfigBulk> mSshConfigs;
    @Expose
    @SerializedName("telnetconfig_set")
    private List<TelnetConfigBulk> mTelnetConfigs;
    @Expose
    @SerializedName("proxycommand_set")
    private List<ProxyBulk> mProxies;
    @Expose
    @SerializedName("snippet_set")
    private List<SnippetBulk> mSnippets;
    /**
     * Only this list leaves its element type open; with an element declared as ?, Gson writes each
     * entry according to its runtime class.
     */
    @Expose
    @SerializedName("sshkeycrypt_set")
    private List<?> mSshKeys;
    @Expose
    @SerializedName("group_set")
    private List<GroupBulk> mGroups;
    /**
     * Tags are sent as Tag, not as a separate bulk type like the other kinds.
     */
    @Expose
    @SerializedName("tag_set")
    private List<Tag> mTags;
    @Expose
    @SerializedName("taghost_set")
    private List<TagHostBulk> mTagHosts;
    @Expose
    @SerializedName("chainhost_set")
    private List<ChainHostBulk> mChainHosts;
    @Expose
    @SerializedName("knownhost_set")
    private List<KnownHostBulk> mKnownHosts;
    @Expose
    @SerializedName("pfrule_set")
    private List<RuleBulk> mRules;
    @Expose
    @SerializedName("sshidentity_set")
    private List<IdentityBulk> mIdentities;
    /**
     * Deletions travel in one DeleteSet, the same type that BulkModelFullData reads back under
     * delete_sets.
     */
    @Expose
    @SerializedName("delete_sets")
    private DeleteSet mDeleteSet;
    @Expose
    @SerializedName("last_synced")
    private String mLastSynced;

    /**
     * Stores each argument as given, without copying the lists. A null lastSynced stays null.
     * replace swaps every space, not only the first, so the string should hold just the one
     * between date and time.
     */
    public BulkModel(boolean isFull, List<HostBulk> hosts, List<SshConfigBulk> sshConfigs,
                     List<TelnetConfigBulk> telnetConfigs, List<ProxyBulk> proxies,
                     List<SnippetBulk> snippets, List<?> sshKeys, List<GroupBulk> groups,
                     List<Tag> tags, List<TagHostBulk> tagHosts, List<ChainHostBulk> chainHosts,
                     List<KnownHostBulk> knownHosts, List<RuleBulk> rules,
                     List<IdentityBulk> identities, DeleteSet deleteSet, String lastSynced) {
        mIsFull = isFull;
        mHosts = hosts;
        mSshConfigs = sshConfigs;
        mTelnetConfigs = telnetConfigs;
        mProxies = proxies;
        mSnippets = snippets;
        mSshKeys = sshKeys;
        mGroups = groups;
        mTags = tags;
        mTagHosts = tagHosts;
        mChainHosts = chainHosts;
        mKnownHosts = knownHosts;
        mRules = rules;
        mIdentities = identities;
        mDeleteSet = deleteSet;
        // The stored time has a space between date and time; the server reads the 'T' form.
        mLastSynced = lastSynced == null ? null : lastSynced.replace(' ', 'T');
    }
}
