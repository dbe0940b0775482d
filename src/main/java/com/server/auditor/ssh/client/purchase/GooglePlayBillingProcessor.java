/*
 * Wraps the anjlab BillingProcessor for a single subscription SKU, "annual_9.9". The constructor
 * registers this object as the library's handler, and the library calls back into
 * onBillingInitialized, onProductPurchased and onBillingError. After a purchase, or an "already
 * owned" error that has a token, it notifies the optional callback, saves the token and SKU in the
 * default SharedPreferences under the same keys the Amazon listener uses, and launches
 * LoginActivity in registration mode. Most query methods read the processor's cached state, so
 * their answers only mean something after initialization.
 */
package com.server.auditor.ssh.client.purchase;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.logging.DebugLog;

public class GooglePlayBillingProcessor
        implements BillingProcessor.IBillingHandler, BillingHelper {

    private BillingProcessor billingProcessor;
    private Activity activity;
    private BillingListener callback;

    /**
     * Package-private, so callers outside the package go through BillingHelperFactory; the library
     * reports readiness later through onBillingInitialized.
     */
    GooglePlayBillingProcessor(Activity activity) {
        billingProcessor = new BillingProcessor(activity,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        this.activity = activity;
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Restored history is only logged; no state is changed here.
        DebugLog.logDebug("GoogleBillProcessor", "onPurchaseHistoryRestored");
    }

    /**
     * Logs, loads the owned purchases from Google, then notifies the callback if one is set.
     */
    @Override
    public void onBillingInitialized() {
        Log.d("GoogleBillProcessor", "onBillingInitialized() called");
        // Loading before notifying means a callback that calls getPurchaseToken or subscribe sees
        // the owned subscriptions just fetched.
        billingProcessor.loadOwnedPurchasesFromGoogle();
        if (callback != null) {
            callback.onBillingInitialized();
        }
    }

    @Override
    public void setCallback(BillingListener callback) {
        this.callback = callback;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The callback is notified before the token is saved; productId is not used, and the SKU
        // saved is always "annual_9.9".
        if (callback != null) {
            callback.onPurchaseCompleted();
        }
        // Assumes details carries purchase info and purchase data, which are read without null
        // checks.
        String token = details.purchaseInfo.purchaseData.purchaseToken;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferences.edit().putString("sa_pro_purchase_tooken", token).apply();
        preferences.edit().putString("sa_pro_subscription_sku", "annual_9.9").apply();

        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
        intent.setAction("sa_action_registration");
        activity.startActivity(intent);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // 7: item already owned
        if (errorCode == 7) {
            // The token comes from the owned subscriptions; with none it is empty and nothing
            // happens, and any error code other than 7 is ignored.
            String token = getPurchaseToken();
            if (!TextUtils.isEmpty(token)) {
                if (callback != null) {
                    callback.onPurchaseCompleted();
                }
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                preferences.edit().putString("sa_pro_purchase_tooken", token).apply();
                preferences.edit().putString("sa_pro_subscription_sku", "annual_9.9").apply();
                Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                intent.setAction("sa_action_registration");
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False when there is no processor or the library doesn't claim the request, so the caller
        // must handle the result itself.
        return billingProcessor != null && billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void subscribe() {
        // Before initialization the call silently does nothing; otherwise the owned subscription
        // ids are passed as the ones that "annual_9.9" replaces.
        if (billingProcessor.isInitialized()) {
            billingProcessor.updateSubscription(activity, billingProcessor.listOwnedSubscriptions(), "annual_9.9");
        }
    }

    @Override
    public void release() {
        // After release the processor should no longer be queried.
        billingProcessor.release();
    }

    @Override
    public String getPurchaseToken() {
        // The first owned subscription with complete details wins; the empty string, never null,
        // means none was found.
        for (String id : billingProcessor.listOwnedSubscriptions()) {
            TransactionDetails details = billingProcessor.getSubscriptionTransactionDetails(id);
            if (details != null && details.purchaseInfo != null && details.purchaseInfo.purchaseData != null) {
                return details.purchaseInfo.purchaseData.purchaseToken;
            }
        }
        return "";
    }

    @Override
    public String getPrice() {
        SkuDetails skuDetails = billingProcessor.getSubscriptionListingDetails("annual_9.9");
        // priceText is the store's formatted, localized price; empty until listing details are
        // available.
        return skuDetails != null ? skuDetails.priceText : "";
    }

    @Override
    public boolean isInitialized() {
        return billingProcessor.isInitialized();
    }

    @Override
    public boolean isSubscribed() {
        // True only when the processor is initialized and reports that the billing service
        // supports subscription updates.
        return billingProcessor.isInitialized() && billingProcessor.isSubscriptionUpdateSupported();
    }

    @Override
    public boolean isBillingAvailable() {
        // A static check of the device's billing service, independent of this processor's own
        // state.
        return BillingProcessor.isIabServiceAvailable(activity);
    }
}
