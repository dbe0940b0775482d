package com.amazon.device.iap;

/**
 * Stand-in for Amazon In-App Purchasing (not served): no listener is registered and the user owns
 * nothing, so purchase updates never answer.
 */
public final class PurchasingService {

    /**
     * Empty here, so the listener gets no response, unlike Amazon's service.
     */
    public static void getPurchaseUpdates(boolean reset) {
    }
}
