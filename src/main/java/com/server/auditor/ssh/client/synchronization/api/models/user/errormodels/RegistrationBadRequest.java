/*
 * Gson fills in the email and password messages; the class is also Parcelable, so the error can be
 * handed between components.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Error body of a refused registration, with the messages for each field.
 */
public class RegistrationBadRequest implements Parcelable {
    @Expose
    @SerializedName("email")
    private List<String> mEmailErrors;
    @Expose
    @SerializedName("password")
    private List<String> mPasswordErrors;

    /**
     * Reads the email list and then the password list, the same order writeToParcel uses.
     */
    protected RegistrationBadRequest(Parcel in) {
        mEmailErrors = in.createStringArrayList();
        mPasswordErrors = in.createStringArrayList();
    }

    public static final Creator<RegistrationBadRequest> CREATOR = new Creator<RegistrationBadRequest>() {
        @Override
        public RegistrationBadRequest createFromParcel(Parcel in) {
            return new RegistrationBadRequest(in);
        }

        @Override
        public RegistrationBadRequest[] newArray(int size) {
            return new RegistrationBadRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as an empty one, so after a parcel round trip both fields are
        // non-null lists; for example, a body with only email errors comes back with an empty
        // password list.
        dest.writeStringList(mEmailErrors != null ? mEmailErrors : new ArrayList<String>());
        dest.writeStringList(mPasswordErrors != null ? mPasswordErrors : new ArrayList<String>());
    }
}
