package com.server.auditor.ssh.client.fragments;

/**
 * Posted by detail screens; while visible is false the navigation drawer stays locked.
 */
public class ProgressVisibilityEvent {
    /**
     * The flag is set once, when the event is posted.
     */
    public final boolean visible;

    public ProgressVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
