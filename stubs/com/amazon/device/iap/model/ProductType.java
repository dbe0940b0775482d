package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon In-App Purchasing's product types (not served).
 */
public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
