/*
 * Holds a telnet login (title, username, password, visibility flag and an optional database id)
 * and carries it between Android components through a Parcel. The three-argument constructor makes
 * an unsaved identity titled "invisible" with no id, while the five-argument one binds a stored
 * row id. patchTelnetIdentity fills blank credentials from another identity. Parcel writing and
 * reading must keep the same field order.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TelnetIdentity implements Parcelable {

    private String mTitle;
    private String mUsername;
    private String mPassword;
    private boolean mIsVisible;
    /**
     * A null id means the identity has no stored row, and getId reports that as -1.
     */
    private Long mDbId = null;

    public TelnetIdentity(String username, String password, boolean isVisible) {
        mTitle = "invisible";
        mUsername = username;
        mPassword = password;
        mIsVisible = isVisible;
    }

    public TelnetIdentity(String title, String username, String password, long dbId, boolean isVisible) {
        mTitle = title;
        mUsername = username;
        mPassword = password;
        mDbId = dbId;
        mIsVisible = isVisible;
    }

    public TelnetIdentity() {
    }

    public long getId() {
        return mDbId == null ? -1 : mDbId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setUsername(String newUsername) {
        this.mUsername = newUsername;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setVisible(boolean visible) {
        this.mIsVisible = visible;
    }

    /**
     * Copies username and password from identity only where this one's value is null or empty, and
     * a null argument changes nothing. For example, ("", "pw") patched with ("root", "x") becomes
     * ("root", "pw").
     */
    public void patchTelnetIdentity(TelnetIdentity identity) {
        if (identity != null) {
            if (TextUtils.isEmpty(this.getUsername())) {
                this.setUsername(identity.getUsername());
            }
            if (TextUtils.isEmpty(this.getPassword())) {
                this.setPassword(identity.getPassword());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mTitle);
        dest.writeString(this.mUsername);
        // writeValue keeps a null id, unlike writeLong, so an unsaved identity still reads back as
        // -1 from getId.
        dest.writeValue(this.mDbId);
        dest.writeByte(this.mIsVisible ? (byte) 1 : (byte) 0);
        dest.writeString(this.mPassword);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: title, username, id, visibility
     * byte, password. Changing one side alone shifts every later field.
     */
    protected TelnetIdentity(Parcel in) {
        this.mTitle = in.readString();
        this.mUsername = in.readString();
        this.mDbId = (Long) in.readValue(Long.class.getClassLoader());
        this.mIsVisible = in.readByte() != 0;
        this.mPassword = in.readString();
    }

    /**
     * Android uses this to rebuild single instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<TelnetIdentity> CREATOR = new Parcelable.Creator<TelnetIdentity>() {
        @Override
        public TelnetIdentity createFromParcel(Parcel source) {
            return new TelnetIdentity(source);
        }

        @Override
        public TelnetIdentity[] newArray(int size) {
            return new TelnetIdentity[size];
        }
    };
}
