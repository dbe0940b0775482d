package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.SharedPreferences;
import android.os.Build;

import com.server.auditor.ssh.client.app.AppComponent;

import java.util.UUID;

/**
 * The values that identify this device to the account server. The device token is made once per
 * install and kept in the preferences.
 */
public class MobileDeviceHelper {

    public String getToken() {
        SharedPreferences preferences = AppComponent.getInstance().getPreferences();
        String token = preferences.getString("sa_device_token", null);
        // The first call makes and stores a random UUID and later calls return it, so the token
        // stays the same until the preferences are cleared.
        if (token == null) {
            token = UUID.randomUUID().toString();
            // apply() writes in the background but updates the in-memory preferences at once, so
            // an immediate second call sees the same token.
            preferences.edit().putString("sa_device_token", token).apply();
        }
        return token;
    }

    public String getOsVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public String getType() {
        return "android";
    }

    public String getAppVersion() {
        return String.valueOf(AppComponent.getInstance().getAppVersion());
    }
}
