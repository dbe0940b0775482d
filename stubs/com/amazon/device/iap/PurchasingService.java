package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Amazon In-App Purchasing (not served): the user owns nothing, unless a test has
 * called setReceipts.
 */
public final class PurchasingService {

    private static PurchasingListener listener;
    private static final List<Receipt> receipts = new ArrayList<>();

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /** For tests only: the receipts that purchase updates report. */
    public static void setReceipts(List<Receipt> owned) {
        receipts.clear();
        receipts.addAll(owned);
    }

    /** Answers on the main thread with every receipt at once. */
    public static void getPurchaseUpdates(boolean reset) {
        final PurchasingListener target = listener;
        if (target != null) {
            final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
                    PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<>(receipts), false);
            new Handler(Looper.getMainLooper()).post(() -> target.onPurchaseUpdatesResponse(response));
        }
    }
}
