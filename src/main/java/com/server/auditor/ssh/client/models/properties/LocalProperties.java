/*
 * Holds a local shell's settings on top of the shared connection fields of ConnectionProperties.
 * It moves them across Android parcels and turns them into a LocalConfigDBModel row. The parcel
 * constructor and writeToParcel must stay in step: the superclass fields come first and the
 * argument string follows, so a new field goes in the same place in both. Merged colour scheme and
 * font size come from the group's ssh settings, not from this object.
 */
package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.groupconfig.GroupSshConfigurator;
import com.server.auditor.ssh.client.models.SnippetItem;

/**
 * Settings of a local shell: the shell's path and arguments, one row of the local config table.
 */
public class LocalProperties extends ConnectionProperties {

    /**
     * Argument string for the shell. It has no setter, so only the full constructor or a parcel
     * sets it.
     */
    private String mLocalArgv;

    public LocalProperties() {
    }

    public LocalProperties(String localPath) {
        mLocalPath = localPath;
    }

    public LocalProperties(long dbId, String colorScheme, Integer fontSize, String charset,
                           SnippetItem startupSnippet, String localPath, String localArgv) {
        mDbId = dbId;
        mColorScheme = colorScheme;
        mFontSize = fontSize;
        mCharset = charset;
        mStartupSnippet = startupSnippet;
        mLocalPath = localPath;
        mLocalArgv = localArgv;
    }

    protected LocalProperties(Parcel in) {
        super(in);
        // Read after super so it lines up with writeToParcel, which writes it after the superclass
        // fields.
        mLocalArgv = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mLocalArgv);
    }

    public static final Parcelable.Creator<LocalProperties> CREATOR = new Parcelable.Creator<LocalProperties>() {
        @Override
        public LocalProperties createFromParcel(Parcel source) {
            return new LocalProperties(source);
        }

        @Override
        public LocalProperties[] newArray(int size) {
            return new LocalProperties[size];
        }
    };

    /**
     * Groups hold no local config; a local host takes the group's ssh settings.
     */
    @Override
    public String getMergedColorScheme(Long groupId) {
        return GroupSshConfigurator.getSshPropertiesForGroup(groupId).getColorScheme();
    }

    @Override
    public Integer getMergedFontSize(Long groupId) {
        return GroupSshConfigurator.getSshPropertiesForGroup(groupId).getFontSize();
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public String getLocalArgv() {
        return mLocalArgv;
    }

    public LocalConfigDBModel toDBModel() {
        // The startup snippet is stored by its id, and a missing snippet gives a null id instead
        // of dereferencing null.
        return new LocalConfigDBModel(mColorScheme, mFontSize, mCharset,
                mStartupSnippet == null ? null : mStartupSnippet.getId(), mLocalPath, mLocalArgv);
    }
}
