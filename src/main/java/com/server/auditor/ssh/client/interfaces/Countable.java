package com.server.auditor.ssh.client.interfaces;

/**
 * A screen of the navigation drawer, known by its title.
 */
public interface Countable {
    /**
     * A string resource id; CloudServersActivity casts its import fragments to this to set the
     * toolbar title.
     */
    int getTitleResId();
}
