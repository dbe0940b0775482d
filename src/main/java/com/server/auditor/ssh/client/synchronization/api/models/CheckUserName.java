/*
 * Holds the single boolean result of a JSON response, filled by Gson, and passes it through a
 * Parcel.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckUserName implements Parcelable {
    @SerializedName("result")
    private boolean mResult;

    /**
     * Used by Gson; the result is false until the field is filled.
     */
    public CheckUserName() {
    }

    /**
     * Reads a one-element boolean array, matching writeToParcel; the length must equal that of the
     * written array.
     */
    public CheckUserName(Parcel in) {
        boolean[] array = new boolean[1];
        in.readBooleanArray(array);
        mResult = array[0];
    }

    public static final Parcelable.Creator<CheckUserName> CREATOR = new Parcelable.Creator<CheckUserName>() {
        @Override
        public CheckUserName createFromParcel(Parcel in) {
            return new CheckUserName(in);
        }

        @Override
        public CheckUserName[] newArray(int size) {
            return new CheckUserName[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        boolean[] array = new boolean[1];
        array[0] = mResult;
        dest.writeBooleanArray(array);
    }

    public boolean getResult() {
        return mResult;
    }
}
