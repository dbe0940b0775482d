package com.server.auditor.ssh.client.synchronization.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether the current device is being switched on or off for the account.
 */
public class DeviceChangeStatus {
    @Expose
    @SerializedName("is_active")
    private boolean mIsActive;

    /**
     * true asks the server to switch this device on, false to switch it off.
     */
    public DeviceChangeStatus(boolean isActive) {
        mIsActive = isActive;
    }

    public boolean isActive() {
        return mIsActive;
    }
}
