/*
 * Holds the base64 salt and HMAC salt, which Gson maps from the JSON fields salt and hmac_salt,
 * and parcels them as two strings. Subclasses write these first and append their own fields after.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CryptoSpec implements Parcelable {

	@SerializedName("salt")
	@Expose
	private String mBase64Salt;

	@SerializedName("hmac_salt")
	@Expose
	private String mBase64HmacSalt;

	/**
	 * Reads the salt and then the HMAC salt, the same order writeToParcel uses. ApiKey calls this
	 * before reading its own fields.
	 */
	public CryptoSpec(Parcel in) {
		mBase64Salt = in.readString();
		mBase64HmacSalt = in.readString();
	}

    public static final Parcelable.Creator<CryptoSpec> CREATOR = new Parcelable.Creator<CryptoSpec>() {
        @Override
        public CryptoSpec createFromParcel(Parcel in) {
            return new CryptoSpec(in);
        }

        @Override
        public CryptoSpec[] newArray(int size) {
            return new CryptoSpec[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBase64Salt);
        dest.writeString(mBase64HmacSalt);
    }

    public String getBase64HMacSalt() {
        return mBase64HmacSalt;
    }

    public String getBase64Salt() {
        return mBase64Salt;
    }

    public void setBase64HmacSalt(String base64HmacSalt) {
        mBase64HmacSalt = base64HmacSalt;
    }

    public void setBase64Salt(String base64Salt) {
        mBase64Salt = base64Salt;
    }

    /**
     * Leaves both salts null until they are set through the setters or by Gson.
     */
    public CryptoSpec() {
    }
}
