/*
 * Holds a telnet connection's settings: the remote fields of ConnectionRemoteProperties plus a
 * cursor-blink flag. It moves through parcels, with its one byte after the superclass block, and
 * turns into a TelnetRemoteConfigDBModel row. Group-merged colour scheme and font size come from
 * GroupTelnetConfigurator.
 */
package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.groupconfig.GroupTelnetConfigurator;
import com.server.auditor.ssh.client.models.Identity;

/**
 * Settings of a telnet connection, one row of the telnet config table.
 */
public class TelnetProperties extends ConnectionRemoteProperties {

    /**
     * Standard telnet port, handed to the superclass through getDefaultPort.
     */
    private static final int TELNET_DEFAULT_PORT = 23;

    /**
     * Neither constructor sets it and there is no setter, so outside a parcel it stays false.
     */
    private boolean mCursorBlink;

    public TelnetProperties() {
    }

    public TelnetProperties(long dbId, String colorScheme, Integer fontSize, String charset,
                            Integer port, Identity identity) {
        mDbId = dbId;
        mColorScheme = colorScheme;
        mFontSize = fontSize;
        mCharset = charset;
        mPort = port;
        mIdentity = identity;
    }

    protected TelnetProperties(Parcel in) {
        super(in);
        // One byte, with 1 for true, read after the superclass fields in the order writeToParcel
        // writes them.
        mCursorBlink = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(mCursorBlink ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<TelnetProperties> CREATOR = new Parcelable.Creator<TelnetProperties>() {
        @Override
        public TelnetProperties createFromParcel(Parcel source) {
            return new TelnetProperties(source);
        }

        @Override
        public TelnetProperties[] newArray(int size) {
            return new TelnetProperties[size];
        }
    };

    @Override
    protected int getDefaultPort() {
        return TELNET_DEFAULT_PORT;
    }

    @Override
    public String getMergedColorScheme(Long groupId) {
        return GroupTelnetConfigurator.getTelnetPropertiesForGroup(groupId).getColorScheme();
    }

    @Override
    public Integer getMergedFontSize(Long groupId) {
        return GroupTelnetConfigurator.getTelnetPropertiesForGroup(groupId).getFontSize();
    }

    public boolean isCursorBlink() {
        return mCursorBlink;
    }

    /**
     * A new config row from these settings; the identity is referred to by its local id.
     */
    public TelnetRemoteConfigDBModel toDBModel() {
        TelnetRemoteConfigDBModel model = new TelnetRemoteConfigDBModel();
        model.setPort(mPort);
        model.setColorScheme(mColorScheme);
        model.setFontSize(mFontSize);
        model.setCharset(mCharset);
        // A missing identity gives a null id instead of dereferencing null.
        model.setIdentityId(mIdentity == null ? null : mIdentity.getId());
        model.setIsCursorBlink(mCursorBlink);
        return model;
    }
}
