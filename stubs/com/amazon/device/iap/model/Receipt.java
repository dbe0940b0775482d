package com.amazon.device.iap.model;

import java.util.Date;

/**
 * Stand-in for Amazon In-App Purchasing's receipt (not served).
 */
public class Receipt {

    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date cancelDate;

    public Receipt(String receiptId, String sku, ProductType productType, Date cancelDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.cancelDate = cancelDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public Date getCancelDate() {
        return cancelDate;
    }
}
