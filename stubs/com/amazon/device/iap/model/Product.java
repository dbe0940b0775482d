package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon In-App Purchasing's product (not served).
 */
public class Product {

    private final String price;

    public Product(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
