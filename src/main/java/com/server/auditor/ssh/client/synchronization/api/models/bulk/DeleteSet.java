/*
 * Holds, for each of thirteen synced object kinds, a list of server ids under the JSON name Gson
 * maps it to. The constructor takes twelve of these lists and gives the chain list a new empty
 * one. getIds reads any of the thirteen back by its JSON set name.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Server ids of deleted objects, one list per kind: sent with the local deletions, received with
 * the deletions made on other devices.
 */
public class DeleteSet {
    @Expose
    @SerializedName("sshkeycrypt_set")
    private List<Long> mSshKeys;
    @Expose
    @SerializedName("snippet_set")
    private List<Long> mSnippets;
    @Expose
    @SerializedName("sshidentity_set")
    private List<Long> mIdentities;
    @Expose
    @SerializedName("host_set")
    private List<Long> mHosts;
    @Expose
    @SerializedName("sshconfig_set")
    private List<Long> mSshConfigs;
    @Expose
    @SerializedName("telnetconfig_set")
    private List<Long> mTelnetConfigs;
    @Expose
    @SerializedName("proxycommand_set")
    private List<Long> mProxies;
    @Expose
    @SerializedName("group_set")
    private List<Long> mGroups;
    @Expose
    @SerializedName("tag_set")
    private List<Long> mTags;
    @Expose
    @SerializedName("taghost_set")
    private List<Long> mTagHosts;
    @Expose
    @SerializedName("pfrule_set")
    private List<Long> mRules;
    @Expose
    @SerializedName("knownhost_set")
    private List<Long> mKnownHosts;
    // the chains deleted on the server; the list sent from here is always empty
    @Expose
    @SerializedName("chainhost_set")
    private List<Long> mChainHosts;

    /**
     * Stores the given lists as they are, nulls included; getIds turns a null into an empty list.
     */
    public DeleteSet(List<Long> sshKeys, List<Long> snippets, List<Long> identities, List<Long> hosts,
                     List<Long> sshConfigs, List<Long> telnetConfigs, List<Long> proxies,
                     List<Long> groups, List<Long> tags, List<Long> tagHosts, List<Long> rules,
                     List<Long> knownHosts) {
        mSshKeys = sshKeys;
        mSnippets = snippets;
        mIdentities = identities;
        mHosts = hosts;
        mSshConfigs = sshConfigs;
        mTelnetConfigs = telnetConfigs;
        mProxies = proxies;
        mGroups = groups;
        mTags = tags;
        mTagHosts = tagHosts;
        mRules = rules;
        mKnownHosts = knownHosts;
        mChainHosts = new ArrayList<Long>();
    }

    /**
     * The ids of one kind by its set name, e.g. "host_set"; never null.
     */
    public List<Long> getIds(String setName) {
        // An unknown name matches no case and leaves ids null, so it also gets an empty list.
        List<Long> ids = null;
        switch (setName) {
            case "sshkeycrypt_set": ids = mSshKeys; break;
            case "snippet_set": ids = mSnippets; break;
            case "sshidentity_set": ids = mIdentities; break;
            case "host_set": ids = mHosts; break;
            case "sshconfig_set": ids = mSshConfigs; break;
            case "telnetconfig_set": ids = mTelnetConfigs; break;
            case "proxycommand_set": ids = mProxies; break;
            case "group_set": ids = mGroups; break;
            case "tag_set": ids = mTags; break;
            case "taghost_set": ids = mTagHosts; break;
            case "pfrule_set": ids = mRules; break;
            case "knownhost_set": ids = mKnownHosts; break;
            case "chainhost_set": ids = mChainHosts; break;
        }
        // The empty list is new on each call and is not stored, so adding to it doesn't change
        // this set; a stored list is returned itself, so changes to it do.
        return ids != null ? ids : new ArrayList<Long>();
    }
}
