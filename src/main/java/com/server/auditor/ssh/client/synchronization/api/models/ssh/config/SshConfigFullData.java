/*
 * Receives a remote SSH config as the server sends it, with Gson mapping each JSON key onto its
 * field and the shared fields coming from FullDataItem. Its keys match those of SshConfigBulk, but
 * the identity, startup snippet and proxy arrive as plain Long ids, not as references. Boxed types
 * let a missing key stay null instead of becoming zero or false.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataItem;

/**
 * An SSH config from the server; its references are server ids.
 */
public class SshConfigFullData extends FullDataItem {
    @Expose
    @SerializedName("port")
    public Integer mPort;
    @Expose
    @SerializedName("color_scheme")
    public String mColorScheme;
    @Expose
    @SerializedName("font_size")
    public Integer mFontSize;
    @Expose
    @SerializedName("charset")
    public String mCharset;
    /**
     * Null when the key is absent, as for the snippet and proxy fields below, so any lookup by
     * these ids has to handle null.
     */
    @Expose
    @SerializedName("identity")
    public Long mIdentityId;
    @Expose
    @SerializedName("startup_snippet")
    public Long mStartupSnippetId;
    @Expose
    @SerializedName("proxycommand")
    public Long mProxyId;
    @Expose
    @SerializedName("is_cursor_blink")
    public Boolean mIsCursorBlink;
    @Expose
    @SerializedName("is_forward_port")
    public Boolean mIsPortForwarding;
    @Expose
    @SerializedName("keep_alive_packages")
    public Integer mKeepAlivePackages;
    @Expose
    @SerializedName("strict_check_host_key")
    public Boolean mStrictCheckHostKey;
    @Expose
    @SerializedName("timeout")
    public Integer mTimeout;
    @Expose
    @SerializedName("use_ssh_key")
    public Boolean mUseSshKey;
    @Expose
    @SerializedName("is_use_mosh")
    public Boolean mUseMosh;
    @Expose
    @SerializedName("is_use_agent_forwarding")
    public Boolean mUseAgentForwarding;
    @Expose
    @SerializedName("env_variables")
    public String mEnvironmentVariables;
    @Expose
    @SerializedName("mosh_server_command")
    public String mMoshServerCommand;
}
