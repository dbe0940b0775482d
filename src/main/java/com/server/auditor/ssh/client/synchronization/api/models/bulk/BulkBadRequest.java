/*
 * Carries one refusal from a bulk upload in two forms: as Gson reads it from the server's answer,
 * and as an Android Parcelable. Gson fills the four fields directly. The parcel constructor and
 * writeToParcel move the same four fields in one fixed order: type, local id, remote id, message.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Why the server refused a bulk upload: the kind ("host_set") and the local or server id of the
 * object at fault.
 */
public class BulkBadRequest implements Parcelable {
    @Expose
    @SerializedName("object_type")
    private String mObjectType;
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;
    @Expose
    @SerializedName("remote_id")
    private Long mRemoteId;
    @Expose
    @SerializedName("error_message")
    private String mErrorMessage;

    protected BulkBadRequest(Parcel in) {
        mObjectType = in.readString();
        // readValue with the Long class loader restores a boxed Long, so an id that was null comes
        // back as null rather than 0; writeToParcel must keep this order.
        mLocalId = (Long) in.readValue(Long.class.getClassLoader());
        mRemoteId = (Long) in.readValue(Long.class.getClassLoader());
        mErrorMessage = in.readString();
    }

    public static final Creator<BulkBadRequest> CREATOR = new Creator<BulkBadRequest>() {
        @Override
        public BulkBadRequest createFromParcel(Parcel in) {
            return new BulkBadRequest(in);
        }

        @Override
        public BulkBadRequest[] newArray(int size) {
            return new BulkBadRequest[size];
        }
    };

    public String getObjectType() {
        return mObjectType;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public Long getRemoteId() {
        return mRemoteId;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mObjectType);
        dest.writeValue(mLocalId);
        dest.writeValue(mRemoteId);
        dest.writeString(mErrorMessage);
    }
}
