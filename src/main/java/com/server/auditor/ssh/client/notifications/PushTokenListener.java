package com.server.auditor.ssh.client.notifications;

/**
 * Told whether a push token for this device could be had.
 */
public interface PushTokenListener {
    /**
     * PlayServicesHandler calls this on every token request that has a listener.
     */
    void onTokenFailed();

    void onTokenReceived(String token);
}
