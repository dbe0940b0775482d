/*
 * Carries the new username, and optionally the two-factor code, as the JSON body of the change,
 * and can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the two strings in the same order, username first and code second.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * New username, with the two-factor code when the server asked for one.
 */
public class ChangeUsernameModel implements Parcelable {
    @Expose
    @SerializedName("username")
    private String mUsername;
    @Expose
    @SerializedName("authy_token")
    private String mAuthyToken;

    /**
     * Leaves mAuthyToken null; a null string survives the parcel round trip as null.
     */
    public ChangeUsernameModel(String username) {
        mUsername = username;
    }

    public ChangeUsernameModel(String username, String authyToken) {
        mUsername = username;
        mAuthyToken = authyToken;
    }

    /**
     * Must read in the order writeToParcel writes, or the username and the code would swap.
     */
    protected ChangeUsernameModel(Parcel in) {
        mUsername = in.readString();
        mAuthyToken = in.readString();
    }

    public static final Creator<ChangeUsernameModel> CREATOR = new Creator<ChangeUsernameModel>() {
        @Override
        public ChangeUsernameModel createFromParcel(Parcel in) {
            return new ChangeUsernameModel(in);
        }

        @Override
        public ChangeUsernameModel[] newArray(int size) {
            return new ChangeUsernameModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUsername);
        dest.writeString(mAuthyToken);
    }
}
