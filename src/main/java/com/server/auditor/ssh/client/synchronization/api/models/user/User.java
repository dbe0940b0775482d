/*
 * Carries account data as a JSON body and as a Parcelable. The email-only constructor leaves the
 * other seven fields null, while the full constructor takes the email, both password digests,
 * store, purchase token, SKU, promo code and app name. writeToParcel and the Parcel constructor
 * move all eight strings in one fixed order, so a new field must be added at the same place in
 * both.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Account data sent to register, or (email only) to ask for a password reset. The passwords are
 * the SHA-256 hex digests of what the user typed, never the plain text.
 */
public class User implements Parcelable {
    @Expose
    @SerializedName("email")
    private String mEmail;
    @Expose
    @SerializedName("password")
    private String mPassword;
    @Expose
    @SerializedName("password_confirm")
    private String mPasswordConfirm;
    @Expose
    @SerializedName("store")
    private String mStore;
    @Expose
    @SerializedName("purchase_token")
    private String mPurchaseToken;
    @Expose
    @SerializedName("subscription_sku")
    private String mSubscriptionSku;
    @Expose
    @SerializedName("promo_code")
    private String mPromoCode;
    @Expose
    @SerializedName("app_name")
    private String mAppName;

    /**
     * The other seven fields stay null; writeString and readString carry those nulls through a
     * parcel unchanged.
     */
    public User(String email) {
        mEmail = email;
    }

    /**
     * All values are stored as given; nothing here checks that password and passwordConfirm match.
     */
    public User(String email, String password, String passwordConfirm, String store,
                String purchaseToken, String subscriptionSku, String promoCode, String appName) {
        mEmail = email;
        mPassword = password;
        mPasswordConfirm = passwordConfirm;
        mStore = store;
        mPurchaseToken = purchaseToken;
        mSubscriptionSku = subscriptionSku;
        mPromoCode = promoCode;
        mAppName = appName;
    }

    /**
     * Reads email, password, confirm, store, purchase token, SKU, promo code and app name, the
     * same order writeToParcel uses.
     */
    protected User(Parcel in) {
        mEmail = in.readString();
        mPassword = in.readString();
        mPasswordConfirm = in.readString();
        mStore = in.readString();
        mPurchaseToken = in.readString();
        mSubscriptionSku = in.readString();
        mPromoCode = in.readString();
        mAppName = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEmail);
        dest.writeString(mPassword);
        dest.writeString(mPasswordConfirm);
        dest.writeString(mStore);
        dest.writeString(mPurchaseToken);
        dest.writeString(mSubscriptionSku);
        dest.writeString(mPromoCode);
        dest.writeString(mAppName);
    }
}
