/*
 * Receives the server's answer to a bulk upload as Gson parses it. Each public field is filled
 * from the key in its SerializedName, and nothing else here sets them. There is no constructor or
 * initializer, so a key the answer leaves out leaves its field null, and a reader must check each
 * list before use. Field order differs from BulkModel, which does not matter because JSON keys,
 * not positions, decide the match.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;

import java.util.List;

/**
 * The server's answer to a bulk request: the objects of each kind, the deletions, and the server
 * time ("now") that the next sync asks from.
 */
public class BulkModelFullData {
    /**
     * The sshkeycrypt_set entries arrive as SshKeyFullData, while BulkModel sends that key with an
     * open element type.
     */
    @Expose
    @SerializedName("sshkeycrypt_set")
    public List<SshKeyFullData> sshKeys;
    @Expose
    @SerializedName("sshidentity_set")
    public List<IdentityFullData> sshIdentities;
    @Expose
    @SerializedName("sshconfig_set")
    public List<SshConfigFullData> sshConfigs;
    @Expose
    @SerializedName("telnetconfig_set")
    public List<TelnetConfigFullData> telnetConfigs;
    @Expose
    @SerializedName("proxycommand_set")
    public List<ProxyFullData> proxies;
    @Expose
    @SerializedName("group_set")
    public List<GroupFullData> groups;
    @Expose
    @SerializedName("host_set")
    public List<HostFullData> hosts;
    @Expose
    @SerializedName("pfrule_set")
    public List<RuleFullData> pfRules;
    @Expose
    @SerializedName("tag_set")
    public List<TagFullData> tags;
    @Expose
    @SerializedName("knownhost_set")
    public List<KnownHostFullData> knownHosts;
    @Expose
    @SerializedName("taghost_set")
    public List<TagHostFullData> tagHosts;
    @Expose
    @SerializedName("chainhost_set")
    public List<ChainHostFullData> chainHosts;
    @Expose
    @SerializedName("snippet_set")
    public List<SnippetFullData> snippets;
    /**
     * Deletions use the same DeleteSet type that BulkModel sends.
     */
    @Expose
    @SerializedName("delete_sets")
    public DeleteSet deleteSet;
    /**
     * The key is "now" even though the field is called lastSync; it holds the server's time string
     * exactly as sent.
     */
    @Expose
    @SerializedName("now")
    public String lastSync;
}
