package com.server.auditor.ssh.client.fragments.identity;

import com.server.auditor.ssh.client.models.Identity;

/**
 * Posted when the identity editor saves, so open identity pickers reload.
 */
public class IdentityCreatedEvent {
    /**
     * The saved identity, stored exactly as passed to the constructor.
     */
    public final Identity identity;

    public IdentityCreatedEvent(Identity identity) {
        this.identity = identity;
    }
}
