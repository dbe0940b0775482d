/*
 * Holds one password-change request for Gson to write as JSON, set once through the constructor
 * and never changed. Its lists take the change-password models that the per-kind API adapters are
 * typed to produce, such as GroupChangePasswordModel from GroupApiAdapter and
 * SshKeyChangePasswordModel from SshKeyApiAdapter. It covers nine kinds of object. Unlike
 * BulkModel, it has no sshconfig_set, telnetconfig_set, taghost_set or chainhost_set, and no
 * deletions or sync time; the SSH config, Telnet config and tag-host adapters produce bulk models
 * instead.
 */
package com.server.auditor.ssh.client.synchronization.api.models.changepassword;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagChangePasswordModel;

import java.util.List;

/**
 * A password change: the current and the new password digests, the new salts, and every synced
 * object with its secret fields encrypted again under the keys of the new password.
 */
public class ChangePasswordModel {
    /**
     * Both password fields are sent as the strings the caller passes; this class does no hashing
     * of its own.
     */
    @Expose
    @SerializedName("old_password")
    private String mOldPassword;
    @Expose
    @SerializedName("password")
    private String mPassword;
    /**
     * Both salts are passed through untouched; they go with the new password, not with
     * old_password.
     */
    @Expose
    @SerializedName("salt")
    private String mSalt;
    @Expose
    @SerializedName("hmac_salt")
    private String mHmacSalt;
    @Expose
    @SerializedName("host_set")
    private List<HostChangePasswordModel> mHosts;
    @Expose
    @SerializedName("sshidentity_set")
    private List<IdentityChangePasswordModel> mIdentities;
    @Expose
    @SerializedName("pfrule_set")
    private List<RuleChangePasswordModel> mRules;
    @Expose
    @SerializedName("proxycommand_set")
    private List<ProxyChangePasswordModel> mProxies;
    @Expose
    @SerializedName("group_set")
    private List<GroupChangePasswordModel> mGroups;
    @Expose
    @SerializedName("tag_set")
    private List<TagChangePasswordModel> mTags;
    @Expose
    @SerializedName("snippet_set")
    private List<SnippetChangePasswordModel> mSnippets;
    @Expose
    @SerializedName("knownhost_set")
    private List<KnownHostChangePasswordModel> mKnownHosts;
    @Expose
    @SerializedName("sshkeycrypt_set")
    private List<SshKeyChangePasswordModel> mSshKeys;

    /**
     * Stores each argument as given, without copying the lists, so any change a caller makes to a
     * list before serialization changes what is sent.
     */
    public ChangePasswordModel(String oldPassword, String password, String salt, String hmacSalt,
                               List<HostChangePasswordModel> hosts,
                               List<IdentityChangePasswordModel> identities,
                               List<RuleChangePasswordModel> rules,
                               List<ProxyChangePasswordModel> proxies,
                               List<GroupChangePasswordModel> groups,
                               List<TagChangePasswordModel> tags,
                               List<SnippetChangePasswordModel> snippets,
                               List<KnownHostChangePasswordModel> knownHosts,
                               List<SshKeyChangePasswordModel> sshKeys) {
        mOldPassword = oldPassword;
        mPassword = password;
        mSalt = salt;
        mHmacSalt = hmacSalt;
        mHosts = hosts;
        mIdentities = identities;
        mRules = rules;
        mProxies = proxies;
        mGroups = groups;
        mTags = tags;
        mSnippets = snippets;
        mKnownHosts = knownHosts;
        mSshKeys = sshKeys;
    }
}
