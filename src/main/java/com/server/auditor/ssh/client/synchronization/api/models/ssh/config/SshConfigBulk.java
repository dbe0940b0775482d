/*
 * Builds the upload form of a remote SSH config from its database model. The constructor copies
 * the plain settings one by one. It turns the identity, startup snippet and proxy ids into
 * references through BulkApiAdapter.reference, using the matching DB adapter from AppComponent. It
 * then picks either the server id or the local id for the config itself. BULK_CREATOR wraps that
 * constructor so bulk code can build items from database models, and setIdentityId can replace the
 * identity reference after construction.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

/**
 * An SSH config to upload, with its identity, startup snippet and proxy as references.
 */
public class SshConfigBulk {

    /**
     * Each call builds a fresh object from the given model; the creator keeps no state of its own,
     * so one static instance serves every call.
     */
    public static final BulkApiAdapter.BulkItemCreator<SshConfigBulk, SshRemoteConfigDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<SshConfigBulk, SshRemoteConfigDBModel>() {
                @Override
                public SshConfigBulk createItem(SshRemoteConfigDBModel dbModel) {
                    return new SshConfigBulk(dbModel);
                }
            };

    @Expose
    @SerializedName("id")
    public Long mId;
    @Expose
    @SerializedName("local_id")
    public Long mLocalId;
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
     * Typed Object rather than Long because it holds whatever BulkApiAdapter.reference returns for
     * the identity; the snippet and proxy fields below work the same way.
     */
    @Expose
    @SerializedName("identity")
    public Object mIdentityId;
    @Expose
    @SerializedName("startup_snippet")
    public Object mStartupSnippetId;
    @Expose
    @SerializedName("proxycommand")
    public Object mProxyId;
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

    /**
     * AppComponent.getInstance() must be ready before this runs, because all three references need
     * its identity, snippet and proxy DB adapters.
     */
    public SshConfigBulk(SshRemoteConfigDBModel dbModel) {
        AppComponent component = AppComponent.getInstance();
        mPort = dbModel.getPort();
        mColorScheme = dbModel.getColorScheme();
        mFontSize = dbModel.getFontSize();
        mCharset = dbModel.getCharset();
        // Each reference call gets three things: the DB adapter of the referenced table, the JSON
        // set name of that table and the local id stored in the config.
        mIdentityId = BulkApiAdapter.reference(component.getIdentityDBAdapter(), "sshidentity_set", dbModel.getIdentityId());
        mStartupSnippetId = BulkApiAdapter.reference(component.getSnippetDBAdapter(), "snippet_set", dbModel.getStartupSnippetId());
        mProxyId = BulkApiAdapter.reference(component.getProxyDBAdapter(), "proxycommand_set", dbModel.getProxyId());
        mIsCursorBlink = dbModel.getIsCursorBlink();
        mIsPortForwarding = dbModel.getIsPortForwarding();
        mKeepAlivePackages = dbModel.getKeepAlivePackages();
        mStrictCheckHostKey = dbModel.getStrictCheckHostKey();
        mTimeout = dbModel.getTimeout();
        mUseSshKey = dbModel.getUseSshKey();
        mUseMosh = dbModel.getUseMosh();
        mUseAgentForwarding = dbModel.getUseAgentForwarding();
        mEnvironmentVariables = dbModel.getEnvironmentVariables();
        mMoshServerCommand = dbModel.getMoshServerCommand();
        // Only one of mId and mLocalId is set and the other stays null. A server id above zero
        // wins, so a config with server id 0 and database id 12 goes up with local_id 12 and no
        // id; a negative server id takes the same local path.
        if (dbModel.getIdOnServer() > 0) {
            mId = dbModel.getIdOnServer();
        } else {
            mLocalId = dbModel.getIdInDatabase();
        }
    }

    /**
     * Replaces the reference computed in the constructor; the value is stored as given, with no
     * check on its type or on null.
     */
    public void setIdentityId(Object identityId) {
        mIdentityId = identityId;
    }
}
