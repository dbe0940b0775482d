/*
 * Builds the login body from the username and password digest, with the two-factor code added
 * through setAuthyToken before a retry. It also travels as a Parcelable, whose parcel holds four
 * strings in the order username, password, code and push token.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login request: the username, the SHA-256 hex digest of the password and, on a retry that the
 * server asked for, the two-factor code. The push token travels in a header, not in the body.
 */
public class UserLoginModel implements Parcelable {
    @Expose
    @SerializedName("username")
    private String mUsername;
    @Expose
    @SerializedName("password")
    private String mPassword;
    @Expose
    @SerializedName("authy_token")
    private String mAuthyToken;
    /**
     * Being transient keeps Gson from writing this field into the JSON body, yet writeToParcel
     * still stores it, so the push token survives being passed as a Parcelable.
     */
    private transient String mPushToken;

    /**
     * The code and the push token stay null until their setters run.
     */
    public UserLoginModel(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    /**
     * Reads the same four strings in the order writeToParcel writes them.
     */
    protected UserLoginModel(Parcel in) {
        mUsername = in.readString();
        mPassword = in.readString();
        mAuthyToken = in.readString();
        mPushToken = in.readString();
    }

    public static final Creator<UserLoginModel> CREATOR = new Creator<UserLoginModel>() {
        @Override
        public UserLoginModel createFromParcel(Parcel in) {
            return new UserLoginModel(in);
        }

        @Override
        public UserLoginModel[] newArray(int size) {
            return new UserLoginModel[size];
        }
    };

    public String getPushToken() {
        return mPushToken;
    }

    public void setPushToken(String pushToken) {
        mPushToken = pushToken;
    }

    public void setAuthyToken(String authyToken) {
        mAuthyToken = authyToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUsername);
        dest.writeString(mPassword);
        dest.writeString(mAuthyToken);
        dest.writeString(mPushToken);
    }
}
