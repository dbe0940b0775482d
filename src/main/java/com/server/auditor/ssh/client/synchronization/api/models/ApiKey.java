/*
 * Holds the account credentials: a username, a key and the two salts inherited from CryptoSpec.
 * Gson fills the key from the JSON field token or, in the older form, key. The object travels
 * between components as a Parcelable and is stored through saveToPreferences.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiKey extends CryptoSpec {
    @SerializedName("token")
    @Expose
    private final String mKey;
    @SerializedName("key")
    @Expose
    private String mOldKey;
    private String mUsername;

    public ApiKey(String username, String key, String base64Salt, String base64HmacSalt) {
        mUsername = username;
        mKey = key;
        setBase64Salt(base64Salt);
        setBase64HmacSalt(base64HmacSalt);
    }

    /**
     * Reads in the order writeToParcel writes: the salts (via super), then the key, then the
     * username.
     */
    public ApiKey(Parcel in) {
        super(in);
        mKey = in.readString();
        mUsername = in.readString();
    }

    public static final Parcelable.Creator<ApiKey> CREATOR = new Parcelable.Creator<ApiKey>() {
        @Override
        public ApiKey createFromParcel(Parcel in) {
            return new ApiKey(in);
        }

        @Override
        public ApiKey[] newArray(int size) {
            return new ApiKey[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Only stages four strings on the given editor and returns it; the caller must still commit or
     * apply.
     */
    public SharedPreferences.Editor saveToPreferences(SharedPreferences.Editor editor) {
        editor.putString("SA_SALT", getBase64Salt())
                .putString("SA_HMAC_SALT", getBase64HMacSalt())
                .putString("SA_USERNAME", getUsername())
                .putString("SA_KEY", getKey());

        return editor;
    }

    /**
     * Joins the username and key with a colon; for example, user "u1" and key "k1" give "u1:k1".
     */
    public String getAuthorization() {
        return String.format("%s:%s", mUsername, getKey());
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    /**
     * Prefers the token. When the token is null or empty, the legacy key is returned, which may
     * itself be null.
     */
    public String getKey() {
        return !TextUtils.isEmpty(mKey) ? mKey : mOldKey;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The effective key is parcelled, so a copy with an empty token keeps the legacy key.
        dest.writeString(getKey());
        dest.writeString(mUsername);
    }
}
