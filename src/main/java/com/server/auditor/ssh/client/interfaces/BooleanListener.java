package com.server.auditor.ssh.client.interfaces;

/**
 * Told whether a search filter is active, so the empty view can show its filtered text.
 */
public interface BooleanListener {
    /**
     * true while a search filter is active.
     */
    void setEmptyState(boolean hasFilter);
}
