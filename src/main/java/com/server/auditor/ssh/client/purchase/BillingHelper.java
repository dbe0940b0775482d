/*
 * Declares a store-neutral billing API: attach a listener, pass on activity results, start the
 * subscription, release resources, read token and price, and query readiness.
 */
package com.server.auditor.ssh.client.purchase;

import android.content.Intent;

public interface BillingHelper {

    void setCallback(BillingListener callback);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void subscribe();

    void release();

    String getPurchaseToken();

    String getPrice();

    boolean isInitialized();

    boolean isSubscribed();

    boolean isBillingAvailable();
}
