/*
 * Adds a title, a visibility flag and a nullable local id to the username, password and key of
 * Authentication, and makes them Parcelable. writeToParcel writes title, username, password, key,
 * id and the visibility byte, and the Parcel constructor must read them in exactly that order.
 * getId reports -1 for an identity that has no stored id.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * A keychain identity: title, username, password and key. A visible identity is shown in the
 * keychain and shared by hosts; a hidden one belongs to one config.
 */
public class Identity extends Authentication implements Parcelable {

    private String mTitle;
    private boolean mIsVisible;
    /**
     * Null means the identity has no row yet.
     */
    private Long mDbId = null;

    public Identity() {
    }

    public Identity(String username, String password, SshKeyDBModel sshKey, boolean isVisible) {
        // Without a title or id, getId gives -1 until setId is called.
        super(username, password, sshKey);
        mIsVisible = isVisible;
    }

    public Identity(String title, String username, String password, SshKeyDBModel sshKey, long dbId,
                    boolean isVisible) {
        super(username, password, sshKey);
        mTitle = title;
        mDbId = dbId;
        mIsVisible = isVisible;
    }

    public long getId() {
        // For example, a new Identity("root", null, null, false) reports -1.
        return mDbId == null ? -1 : mDbId;
    }

    public void setId(Long id) {
        mDbId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mUsername);
        dest.writeString(mPassword);
        // The key is nested as its own Parcelable and may be null.
        dest.writeParcelable(mSshKey, flags);
        dest.writeValue(mDbId);
        dest.writeByte(mIsVisible ? (byte) 1 : (byte) 0);
    }

    protected Identity(Parcel in) {
        mTitle = in.readString();
        mUsername = in.readString();
        mPassword = in.readString();
        mSshKey = in.readParcelable(SshKeyDBModel.class.getClassLoader());
        // readValue gives back null for an identity that was never stored.
        mDbId = (Long) in.readValue(Long.class.getClassLoader());
        mIsVisible = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Identity> CREATOR = new Parcelable.Creator<Identity>() {
        @Override
        public Identity createFromParcel(Parcel source) {
            return new Identity(source);
        }

        @Override
        public Identity[] newArray(int size) {
            return new Identity[size];
        }
    };
}
