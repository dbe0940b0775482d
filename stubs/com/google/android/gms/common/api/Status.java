package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Play services' call status (not served): its statuses carry no resolution.
 */
public class Status implements Result {

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isSuccess() {
        return statusCode == CommonStatusCodes.SUCCESS;
    }

    public boolean hasResolution() {
        // Always false here; a real status may carry a resolution.
        return false;
    }

    /** There is no resolution to start. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
