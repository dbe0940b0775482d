/*
 * Handles Amazon In-App Purchasing callbacks and records their results in SharedPreferences and in
 * the purchaseToken field. Product data fills a per-SKU price cache. A successful subscription
 * purchase stores the receipt id and SKU, then opens LoginActivity in registration mode. Purchase
 * updates post an AmazonTokenEvent on the event bus for the first active subscription, and user
 * data stores the Amazon user id. The preferences and context fields are used without checks, so
 * they must be non-null before any successful response arrives.
 */
package com.server.auditor.ssh.client.purchase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.util.EventBusHolder;

import java.util.Map;

public class AmazonPurchaseListener implements PurchasingListener {

    /**
     * Receipt id of the last subscription seen, from a purchase or a purchase-updates page; null
     * until one arrives.
     */
    private String purchaseToken;
    private SharedPreferences preferences;
    private Context context;

    @Override
    public void onProductDataResponse(ProductDataResponse productDataResponse) {
        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                final Map<String, Product> productData = productDataResponse.getProductData();
                final SharedPreferences.Editor editor = preferences.edit();
                // Each SKU is written under its own key, so a SKU "x" has its localized price
                // string stored as "key_price_for_x"; the single apply below commits them all
                // together.
                for (String key : productData.keySet()) {
                    Product product = productData.get(key);
                    editor.putString("key_price_for_" + key, product.getPrice());
                }
                editor.apply();

                break;
            // On a failed or unsupported request, prices cached earlier stay as they were.
            default:
                break;
        }
    }

    public String getPurchaseToken(){
        return purchaseToken;
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = purchaseResponse.getReceipt();
                // Only subscription receipts are acted on; other product types leave state
                // unchanged.
                switch (receipt.getProductType()) {
                    case SUBSCRIPTION:
                        purchaseToken = purchaseResponse.getReceipt().getReceiptId();
                        String sku = purchaseResponse.getReceipt().getSku();
                        // These are the same keys GooglePlayBillingProcessor writes after a Google
                        // purchase, so both stores leave the token and SKU in the same place.
                        preferences.edit().putString("sa_pro_purchase_tooken", purchaseToken).apply();
                        preferences.edit().putString("sa_pro_subscription_sku", sku).apply();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setAction("sa_action_registration");
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }
                break;

            case ALREADY_PURCHASED:
                // This branch reads no receipt, so it reuses the token kept from an earlier
                // response, which stays null if none arrived; the SKU stored is a fixed string,
                // not one taken from a receipt.
                purchaseToken = getPurchaseToken();
                preferences.edit().putString("sa_pro_purchase_tooken", purchaseToken).apply();
                preferences.edit().putString("sa_pro_subscription_sku",
                "termius_annual_9.9").apply();

                Intent intent = new Intent(context, LoginActivity.class);
                intent.setAction("sa_action_registration");
                context.startActivity(intent);

                break;
            default:
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                // Receipts are checked in order, and the first subscription receipt ends the
                // method through the return below, whether or not it was cancelled.
                for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                    switch (receipt.getProductType()) {
                        case SUBSCRIPTION:
                            // A null cancel date marks an active subscription; only then is the
                            // token replaced and the event posted.
                            if (receipt.getCancelDate() == null) {
                                purchaseToken = receipt.getReceiptId();
                                EventBusHolder.getEventBus().post(new AmazonTokenEvent(purchaseToken));
                            }
                            return;
                        default:
                            break;
                    }
                }
                // Reached only when this page held no subscription receipt;
                // getPurchaseUpdates(false) asks for the next page without resetting, and that
                // answer comes back into this method.
                if (purchaseUpdatesResponse.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse userDataResponse) {
        final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                String userId = userDataResponse.getUserData().getUserId();
                preferences.edit().putString("current_amazon_user_id", userId).apply();
                break;
            // Failed and unsupported responses leave the stored user id unchanged.
            case FAILED:
                break;
            case NOT_SUPPORTED:
                break;
        }
    }

    /**
     * Inner, not static, so each event is created from a listener instance; it carries the receipt
     * id of an active subscription to event-bus subscribers.
     */
    public class AmazonTokenEvent {
        private String receiptId;

        public AmazonTokenEvent(String receiptId) {
            this.receiptId = receiptId;
        }

        public String getReceiptId() {
            return receiptId;
        }
    }
}
