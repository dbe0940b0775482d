/*
 * Maps one SSH settings row between a database cursor, ContentValues for writing, and the
 * SshProperties a session uses. The cursor constructor and toContentValues pair each field with
 * the same Column constant, so a new setting needs a field, a read, a put and a getter and setter
 * kept in step. Every field is a boxed type, so null can travel from the row to the properties
 * unchanged. convertToSshConfig reaches the identity, snippet and proxy tables through
 * AppComponent and turns the stored ids into loaded objects.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SyncDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;

/**
 * A row of the ssh_config table; an unset value stays null so a group's value can fill it.
 */
public class SshRemoteConfigDBModel extends SyncDBModel {
    private Integer mPort;
    private String mColorScheme;
    private Integer mFontSize;
    private String mCharset;
    /**
     * Local row ids of the linked identity, startup snippet and proxy; convertToSshConfig resolves
     * each one, and null means there is no link.
     */
    private Long mIdentityId;
    private Long mStartupSnippetId;
    private Long mProxyId;
    private Boolean mIsCursorBlink;
    private Boolean mIsPortForwarding;
    private Integer mKeepAlivePackages;
    private Boolean mStrictCheckHostKey;
    private Integer mTimeout;
    private Boolean mUseSshKey;
    private Boolean mUseMosh;
    private Boolean mUseAgentForwarding;
    private String mEnvironmentVariables;
    private String mMoshServerCommand;

    /**
     * Leaves every field null; callers fill it through the setters before calling toContentValues.
     */
    public SshRemoteConfigDBModel() {
    }

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row first;
     * SyncDBModel's constructor receives the cursor before the fields here are read.
     */
    public SshRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        mPort = getInt(cursor, Column.PORT);
        mColorScheme = getString(cursor, Column.COLOR_SCHEME);
        mFontSize = getInt(cursor, Column.FONT_SIZE);
        mCharset = getString(cursor, Column.CHARSET);
        // The identity comes from SSH_IDENTITY_ID, while the Telnet model reads
        // TELNET_IDENTITY_ID, so the two protocols can link different identities.
        mIdentityId = getLong(cursor, Column.SSH_IDENTITY_ID);
        mStartupSnippetId = getLong(cursor, Column.START_UP_SNIPPET_ID);
        mProxyId = getLong(cursor, Column.PROXY_ID);
        mIsCursorBlink = getBoolean(cursor, Column.IS_CUSROS_BLINK);
        mIsPortForwarding = getBoolean(cursor, Column.IS_FORWARD_PORT);
        mKeepAlivePackages = getInt(cursor, Column.KEEP_ALIVE_PACKAGES);
        mStrictCheckHostKey = getBoolean(cursor, Column.STRICT_CHECK_HOST_KEY);
        mTimeout = getInt(cursor, Column.TIMEOUT);
        mUseSshKey = getBoolean(cursor, Column.USE_SSH_KEY);
        mUseMosh = getBoolean(cursor, Column.IS_USE_MOSH);
        mUseAgentForwarding = getBoolean(cursor, Column.IS_USE_AGENT_FORWARDING);
        mEnvironmentVariables = getString(cursor, Column.ENVIRONMENT_VARIABLES);
        mMoshServerCommand = getString(cursor, Column.MOSH_SERVER_COMMAND);
    }

    @Override
    public ContentValues toContentValues() {
        // createContentValues from SyncDBModel gives the starting values, and each put below adds
        // one column; a null field is written as null into its column.
        ContentValues values = createContentValues();
        values.put(Column.PORT, mPort);
        values.put(Column.COLOR_SCHEME, mColorScheme);
        values.put(Column.FONT_SIZE, mFontSize);
        values.put(Column.CHARSET, mCharset);
        values.put(Column.SSH_IDENTITY_ID, mIdentityId);
        values.put(Column.START_UP_SNIPPET_ID, mStartupSnippetId);
        values.put(Column.PROXY_ID, mProxyId);
        values.put(Column.IS_CUSROS_BLINK, mIsCursorBlink);
        values.put(Column.IS_FORWARD_PORT, mIsPortForwarding);
        values.put(Column.KEEP_ALIVE_PACKAGES, mKeepAlivePackages);
        values.put(Column.STRICT_CHECK_HOST_KEY, mStrictCheckHostKey);
        values.put(Column.TIMEOUT, mTimeout);
        values.put(Column.USE_SSH_KEY, mUseSshKey);
        values.put(Column.IS_USE_MOSH, mUseMosh);
        values.put(Column.IS_USE_AGENT_FORWARDING, mUseAgentForwarding);
        values.put(Column.ENVIRONMENT_VARIABLES, mEnvironmentVariables);
        values.put(Column.MOSH_SERVER_COMMAND, mMoshServerCommand);
        return values;
    }

    /**
     * The config as connection properties, with its identity, startup snippet and proxy loaded.
     */
    public SshProperties convertToSshConfig() {
        // Each link is looked up only when its id is set, and a missing row yields null instead of
        // a loaded object; for example, mProxyId 5 with no proxy row 5 gives a null proxy while
        // the identity and snippet still load.
        AppComponent component = AppComponent.getInstance();
        Identity identity = null;
        if (mIdentityId != null) {
            IdentityDBModel identityDBModel = component.getIdentityDBAdapter().getItemByLocalId(mIdentityId);
            identity = identityDBModel == null ? null : identityDBModel.convertToIdentity();
        }
        SnippetItem snippet = null;
        if (mStartupSnippetId != null) {
            SnippetDBModel snippetDBModel = component.getSnippetDBAdapter().getItemByLocalId(mStartupSnippetId);
            snippet = snippetDBModel == null ? null : new SnippetItem(snippetDBModel);
        }
        Proxy proxy = null;
        if (mProxyId != null) {
            ProxyDBModel proxyDBModel = component.getProxyDBAdapter().getItemByLocalId(mProxyId);
            proxy = proxyDBModel == null ? null : new Proxy(proxyDBModel);
        }
        // mIdInDatabase is passed along with the values, so the properties keep a link back to
        // this config row.
        return new SshProperties(mPort, mColorScheme, mFontSize, mCharset, identity, mIdInDatabase,
                snippet, proxy, mUseMosh, mMoshServerCommand, mEnvironmentVariables, mUseAgentForwarding);
    }

    /**
     * The getters and setters below pass the fields through as they are, null included, with no
     * checks and no lookups.
     */
    public Integer getPort() {
        return mPort;
    }

    public void setPort(Integer port) {
        mPort = port;
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public void setColorScheme(String colorScheme) {
        mColorScheme = colorScheme;
    }

    public Integer getFontSize() {
        return mFontSize;
    }

    public void setFontSize(Integer fontSize) {
        mFontSize = fontSize;
    }

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        mCharset = charset;
    }

    /**
     * Setting an id only changes the stored link; the linked row is loaded later, when
     * convertToSshConfig runs.
     */
    public Long getIdentityId() {
        return mIdentityId;
    }

    public void setIdentityId(Long identityId) {
        mIdentityId = identityId;
    }

    public Long getStartupSnippetId() {
        return mStartupSnippetId;
    }

    public void setStartupSnippetId(Long startupSnippetId) {
        mStartupSnippetId = startupSnippetId;
    }

    public Long getProxyId() {
        return mProxyId;
    }

    public void setProxyId(Long proxyId) {
        mProxyId = proxyId;
    }

    public Boolean getIsCursorBlink() {
        return mIsCursorBlink;
    }

    public void setIsCursorBlink(Boolean isCursorBlink) {
        mIsCursorBlink = isCursorBlink;
    }

    public Boolean getIsPortForwarding() {
        return mIsPortForwarding;
    }

    public void setIsPortForwarding(Boolean isPortForwarding) {
        mIsPortForwarding = isPortForwarding;
    }

    public Integer getKeepAlivePackages() {
        return mKeepAlivePackages;
    }

    public void setKeepAlivePackages(Integer keepAlivePackages) {
        mKeepAlivePackages = keepAlivePackages;
    }

    public Boolean getStrictCheckHostKey() {
        return mStrictCheckHostKey;
    }

    public void setStrictCheckHostKey(Boolean strictCheckHostKey) {
        mStrictCheckHostKey = strictCheckHostKey;
    }

    public Integer getTimeout() {
        return mTimeout;
    }

    public void setTimeout(Integer timeout) {
        mTimeout = timeout;
    }

    public Boolean getUseSshKey() {
        return mUseSshKey;
    }

    public void setUseSshKey(Boolean useSshKey) {
        mUseSshKey = useSshKey;
    }

    public Boolean getUseMosh() {
        return mUseMosh;
    }

    public void setUseMosh(Boolean useMosh) {
        mUseMosh = useMosh;
    }

    public Boolean getUseAgentForwarding() {
        return mUseAgentForwarding;
    }

    public void setUseAgentForwarding(Boolean useAgentForwarding) {
        mUseAgentForwarding = useAgentForwarding;
    }

    public String getEnvironmentVariables() {
        return mEnvironmentVariables;
    }

    public void setEnvironmentVariables(String environmentVariables) {
        mEnvironmentVariables = environmentVariables;
    }

    public String getMoshServerCommand() {
        return mMoshServerCommand;
    }

    public void setMoshServerCommand(String moshServerCommand) {
        mMoshServerCommand = moshServerCommand;
    }
}
