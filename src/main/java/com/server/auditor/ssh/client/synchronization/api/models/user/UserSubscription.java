/*
 * Holds three timestamps from the server as raw strings behind read-only getters; no parsing
 * happens here, and each getter returns the text as received, or null when its key was absent.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Subscription times as UTC "yyyy-MM-dd'T'HH:mm:ss" text; the server's own clock comes in "now".
 */
public class UserSubscription {
    @Expose
    @SerializedName("valid_until")
    private String mValidUntil;
    @Expose
    @SerializedName("now")
    private String mServerTime;
    @Expose
    @SerializedName("updated_at")
    private String mUpdateAt;

    public String getmValidUntil() {
        return mValidUntil;
    }

    public String getmServerTime() {
        return mServerTime;
    }

    public String getmUpdateAt() {
        return mUpdateAt;
    }
}
