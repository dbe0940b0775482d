/*
 * Extends the Gson-mapped device record with a push token, read from and written to the JSON field
 * push_token.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import com.google.gson.annotations.SerializedName;

public class MobileDevice extends MobileDeviceBase{
    @SerializedName("push_token")
    private String mPushToken;

    public String getPushToken() {
        return mPushToken;
    }

    public void setPushToken(String pushToken) {
        mPushToken = pushToken;
    }



}
