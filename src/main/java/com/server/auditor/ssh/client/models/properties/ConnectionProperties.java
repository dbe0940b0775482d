package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.models.SnippetItem;

/**
 * Terminal settings of one connection type, stored as one config row: colour scheme, font size,
 * charset and the snippet run at start.
 */
public abstract class ConnectionProperties implements Parcelable {

    /**
     * Null until the config row is stored.
     */
    protected Long mDbId;
    protected String mColorScheme;
    protected Integer mFontSize;
    protected String mCharset;
    protected SnippetItem mStartupSnippet;
    protected String mLocalPath;

    protected ConnectionProperties() {
    }

    /**
     * Reads in writeToParcel order: id, colour scheme, font size, charset, snippet, local path.
     * Subclasses read their fields after this.
     */
    protected ConnectionProperties(Parcel in) {
        mDbId = (Long) in.readValue(Long.class.getClassLoader());
        mColorScheme = in.readString();
        // readValue keeps an unset (null) font size apart from any number.
        mFontSize = (Integer) in.readValue(Integer.class.getClassLoader());
        mCharset = in.readString();
        mStartupSnippet = in.readParcelable(SnippetItem.class.getClassLoader());
        mLocalPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mDbId);
        dest.writeString(mColorScheme);
        dest.writeValue(mFontSize);
        dest.writeString(mCharset);
        dest.writeParcelable(mStartupSnippet, flags);
        dest.writeString(mLocalPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The colour scheme that the group and its parents give this kind of config, or null.
     */
    public abstract String getMergedColorScheme(Long groupId);

    /**
     * The font size that the group and its parents give this kind of config, or null.
     */
    public abstract Integer getMergedFontSize(Long groupId);

    /**
     * Local id of the config row, or null when it is not stored.
     */
    public Long getDbId() {
        return mDbId;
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

    public SnippetItem getStartupSnippet() {
        return mStartupSnippet;
    }

    public void setStartupSnippet(SnippetItem startupSnippet) {
        mStartupSnippet = startupSnippet;
    }

    /**
     * Fills the colour scheme, font size, charset and startup snippet that are not set here from
     * the given config, usually the one a group passes on.
     */
    public void patchConfig(ConnectionProperties config) {
        // An empty scheme counts as unset, the same as null. config must not be null, since its
        // getters are called without a check.
        if (TextUtils.isEmpty(mColorScheme)) {
            mColorScheme = config.getColorScheme();
        }
        // A size of 0 or below counts as unset. For example, 0 here and 14 in the group gives 14.
        // A null group size leaves null.
        if (mFontSize == null || mFontSize <= 0) {
            mFontSize = config.getFontSize();
        }
        if (TextUtils.isEmpty(mCharset)) {
            mCharset = config.getCharset();
        }
        // The snippet object is shared with the other config, so setExecute on one shows in both.
        if (mStartupSnippet == null) {
            mStartupSnippet = config.getStartupSnippet();
        }
    }

    /**
     * The shell path of a local config; remote configs have none.
     */
    public String getLocalPath() {
        return mLocalPath;
    }
}
