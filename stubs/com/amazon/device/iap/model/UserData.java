package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon In-App Purchasing's user data (not served).
 */
public class UserData {

    private final String userId;

    public UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
