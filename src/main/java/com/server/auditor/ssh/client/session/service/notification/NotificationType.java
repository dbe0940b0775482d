/*
 * Maps each reason for posting the session service's summary notification to the string resource
 * of its ticker, which getTickerResId returns.
 */
package com.server.auditor.ssh.client.session.service.notification;

import com.server.auditor.ssh.client.R;

/**
 * Why the summary notification is posted; each type but NOTIFICATION_NONE carries its ticker text.
 */
public enum NotificationType {
    /**
     * 0 is not a resource id, so getTickerResId returns 0 for this type and callers must not pass
     * that value to getString.
     */
    NOTIFICATION_NONE(0),
    NOTIFICATION_START_CONNECTION(R.string.notification_ticker_connection_started),
    NOTIFICATION_CONNECTION_CLOSED(R.string.notification_ticker_connection_closed),
    NOTIFICATION_START_SFTP_SESSION(R.string.notification_ticker_sftp_started),
    NOTIFICATION_STOP_SFTP_SESSION(R.string.notification_ticker_sftp_stopped),
    NOTIFICATION_START_PORT_FORWARDING(R.string.notification_ticker_port_forwarding_started),
    NOTIFICATION_STOP_PORT_FORWARDING(R.string.notification_ticker_port_forwarding_stopped),
    NOTIFICATION_DESTROY_SERVICE(R.string.notification_ticker_service_stopped);

    private final int tickerResId;

    NotificationType(int tickerResId) {
        this.tickerResId = tickerResId;
    }

    public int getTickerResId() {
        return tickerResId;
    }
}
