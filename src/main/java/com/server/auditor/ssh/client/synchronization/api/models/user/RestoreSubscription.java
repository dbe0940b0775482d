/*
 * Holds the purchase token, product SKU, store name and app name under their JSON keys, and can
 * travel between Android components as a Parcelable. The four strings go into the parcel in one
 * fixed order, and the Parcel constructor reads them back in that same order. Adding a field means
 * changing both places together.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A store purchase that the account server is asked to verify and attach to the account.
 */
public class RestoreSubscription implements Parcelable {
    @Expose
    @SerializedName("purchase_token")
    private String mPurchaseToken;
    @Expose
    @SerializedName("subscription_sku")
    private String mSubscriptionSku;
    @Expose
    @SerializedName("store")
    private String mStore;
    @Expose
    @SerializedName("app_name")
    private String mAppName;

    public RestoreSubscription(String purchaseToken, String subscriptionSku, String store, String appName) {
        mPurchaseToken = purchaseToken;
        mSubscriptionSku = subscriptionSku;
        mStore = store;
        mAppName = appName;
    }

    /**
     * Reads token, SKU, store, then app name; reordering here without the same change in
     * writeToParcel would mix the values up.
     */
    protected RestoreSubscription(Parcel in) {
        mPurchaseToken = in.readString();
        mSubscriptionSku = in.readString();
        mStore = in.readString();
        mAppName = in.readString();
    }

    public static final Creator<RestoreSubscription> CREATOR = new Creator<RestoreSubscription>() {
        @Override
        public RestoreSubscription createFromParcel(Parcel in) {
            return new RestoreSubscription(in);
        }

        @Override
        public RestoreSubscription[] newArray(int size) {
            return new RestoreSubscription[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPurchaseToken);
        dest.writeString(mSubscriptionSku);
        dest.writeString(mStore);
        dest.writeString(mAppName);
    }
}
