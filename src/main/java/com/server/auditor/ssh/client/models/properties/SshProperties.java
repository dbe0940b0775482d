/*
 * Holds an ssh or mosh connection's settings beyond the remote fields of
 * ConnectionRemoteProperties: the proxy, the mosh command, environment variables and several
 * flags. Objects come from the two constructors or from a parcel, and patchConfig fills their
 * empty fields from another config. toDBModel turns them into a SshRemoteConfigDBModel row. Parcel
 * reading and writing share one fixed field order after the superclass block. Colour scheme and
 * font size merged for a group come from GroupSshConfigurator.
 */
package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.groupconfig.GroupSshConfigurator;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.proxy.Proxy;

/**
 * Settings of an ssh (or mosh) connection, one row of the ssh config table.
 */
public class SshProperties extends ConnectionRemoteProperties {

    /**
     * Standard ssh port, handed to the superclass through getDefaultPort.
     */
    private static final int SSH_DEFAULT_PORT = 22;

    private Proxy mProxy;
    private boolean mUseMosh;
    private String mMoshServerCommand;
    private String mEnvironmentVariables;
    private boolean mUseAgentForwarding;
    private boolean mCursorBlink;
    private boolean mPortForwarding;
    private boolean mStrictCheckHostKey;
    private boolean mUseSshKey;
    /**
     * Boxed, so a missing value stays null through the parcel and into the row. The boolean flags,
     * by contrast, read back as false.
     */
    private Integer mTimeout;
    private Integer mKeepAlivePackages;

    public SshProperties() {
    }

    public SshProperties(Integer port, String colorScheme, Integer fontSize, String charset,
                         Identity identity, Boolean useMosh, String moshServerCommand) {
        mPort = port;
        mColorScheme = colorScheme;
        mFontSize = fontSize;
        mCharset = charset;
        mIdentity = identity;
        // A null Boolean counts as false, so mosh is on only when the caller passes TRUE.
        mUseMosh = useMosh != null && useMosh;
        mMoshServerCommand = moshServerCommand;
    }

    public SshProperties(Integer port, String colorScheme, Integer fontSize, String charset,
                         Identity identity, long dbId, SnippetItem startupSnippet, Proxy proxy,
                         Boolean useMosh, String moshServerCommand, String environmentVariables,
                         Boolean useAgentForwarding) {
        // Reuses the short constructor for the shared fields, then sets the stored-row fields. A
        // null useAgentForwarding likewise becomes false.
        this(port, colorScheme, fontSize, charset, identity, useMosh, moshServerCommand);
        mDbId = dbId;
        mStartupSnippet = startupSnippet;
        mProxy = proxy;
        mEnvironmentVariables = environmentVariables;
        mUseAgentForwarding = useAgentForwarding != null && useAgentForwarding;
    }

    protected SshProperties(Parcel in) {
        super(in);
        // Reads must match the writes in writeToParcel field for field: proxy, mosh flag, mosh
        // command, variables, then five flags and two boxed numbers. Each flag is one byte, with 1
        // for true.
        mProxy = in.readParcelable(Proxy.class.getClassLoader());
        mUseMosh = in.readByte() != 0;
        mMoshServerCommand = in.readString();
        mEnvironmentVariables = in.readString();
        mUseAgentForwarding = in.readByte() != 0;
        mCursorBlink = in.readByte() != 0;
        mPortForwarding = in.readByte() != 0;
        mStrictCheckHostKey = in.readByte() != 0;
        mUseSshKey = in.readByte() != 0;
        // readValue gives back null where null was written, so the boxed timeout and keep-alive
        // count keep their null.
        mTimeout = (Integer) in.readValue(Integer.class.getClassLoader());
        mKeepAlivePackages = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null proxy is written as well and reads back as null.
        dest.writeParcelable(mProxy, flags);
        dest.writeByte(mUseMosh ? (byte) 1 : (byte) 0);
        dest.writeString(mMoshServerCommand);
        dest.writeString(mEnvironmentVariables);
        dest.writeByte(mUseAgentForwarding ? (byte) 1 : (byte) 0);
        dest.writeByte(mCursorBlink ? (byte) 1 : (byte) 0);
        dest.writeByte(mPortForwarding ? (byte) 1 : (byte) 0);
        dest.writeByte(mStrictCheckHostKey ? (byte) 1 : (byte) 0);
        dest.writeByte(mUseSshKey ? (byte) 1 : (byte) 0);
        // writeValue keeps a null count distinct from zero for both boxed numbers.
        dest.writeValue(mTimeout);
        dest.writeValue(mKeepAlivePackages);
    }

    public static final Parcelable.Creator<SshProperties> CREATOR = new Parcelable.Creator<SshProperties>() {
        @Override
        public SshProperties createFromParcel(Parcel source) {
            return new SshProperties(source);
        }

        @Override
        public SshProperties[] newArray(int size) {
            return new SshProperties[size];
        }
    };

    @Override
    protected int getDefaultPort() {
        return SSH_DEFAULT_PORT;
    }

    @Override
    public String getMergedColorScheme(Long groupId) {
        return GroupSshConfigurator.getSshPropertiesForGroup(groupId).getColorScheme();
    }

    @Override
    public Integer getMergedFontSize(Long groupId) {
        return GroupSshConfigurator.getSshPropertiesForGroup(groupId).getFontSize();
    }

    /**
     * Also takes the proxy and the environment variables when none are set here.
     */
    @Override
    public void patchConfig(ConnectionProperties config) {
        // super runs first, and then only empty fields here are filled, so a set proxy or a
        // non-empty variables string stays. For example, "" here with "LANG=C" in config ends as
        // "LANG=C". Configs of other types only go through super.
        super.patchConfig(config);
        if (config instanceof SshProperties) {
            SshProperties ssh = (SshProperties) config;
            if (mProxy == null) {
                mProxy = ssh.getProxy();
            }
            if (TextUtils.isEmpty(mEnvironmentVariables)) {
                mEnvironmentVariables = ssh.getEnvironmentVariables();
            }
        }
    }

    @Override
    public Proxy getProxy() {
        return mProxy;
    }

    public void setProxy(Proxy proxy) {
        mProxy = proxy;
    }

    public boolean isUseMosh() {
        return mUseMosh;
    }

    public void setUseMosh(boolean useMosh) {
        mUseMosh = useMosh;
    }

    public String getMoshServerCommand() {
        return mMoshServerCommand;
    }

    public void setMoshServerCommand(String moshServerCommand) {
        mMoshServerCommand = moshServerCommand;
    }

    public String getEnvironmentVariables() {
        return mEnvironmentVariables;
    }

    public void setEnvironmentVariables(String environmentVariables) {
        mEnvironmentVariables = environmentVariables;
    }

    public boolean isUseAgentForwarding() {
        return mUseAgentForwarding;
    }

    public void setUseAgentForwarding(boolean useAgentForwarding) {
        mUseAgentForwarding = useAgentForwarding;
    }

    public boolean isCursorBlink() {
        return mCursorBlink;
    }

    public boolean isIsPortForwarding() {
        return mPortForwarding;
    }

    public boolean isStrictCheckHostKey() {
        return mStrictCheckHostKey;
    }

    public boolean isUseSshKey() {
        return mUseSshKey;
    }

    public Integer getTimeout() {
        return mTimeout;
    }

    public Integer getKeepAlivePackages() {
        return mKeepAlivePackages;
    }

    /**
     * A new config row from these settings; the identity, proxy and snippet are referred to by
     * their local ids.
     */
    public SshRemoteConfigDBModel toDBModel() {
        SshRemoteConfigDBModel model = new SshRemoteConfigDBModel();
        model.setPort(mPort);
        model.setColorScheme(mColorScheme);
        model.setFontSize(mFontSize);
        model.setCharset(mCharset);
        // A null identity, snippet or proxy gives a null id instead of dereferencing null.
        model.setIdentityId(mIdentity == null ? null : mIdentity.getId());
        model.setStartupSnippetId(mStartupSnippet == null ? null : mStartupSnippet.getId());
        model.setProxyId(mProxy == null ? null : mProxy.getId());
        model.setIsCursorBlink(mCursorBlink);
        model.setIsPortForwarding(mPortForwarding);
        model.setKeepAlivePackages(mKeepAlivePackages);
        model.setStrictCheckHostKey(mStrictCheckHostKey);
        model.setTimeout(mTimeout);
        model.setUseSshKey(mUseSshKey);
        model.setUseMosh(mUseMosh);
        model.setUseAgentForwarding(mUseAgentForwarding);
        model.setEnvironmentVariables(mEnvironmentVariables);
        model.setMoshServerCommand(mMoshServerCommand);
        return model;
    }
}
