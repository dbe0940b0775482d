package com.server.auditor.ssh.client.keystore.events;

/**
 * Called after a key has been put into the session and the key storage.
 */
public interface KeyStoredListener {
    void onKeyStored();
}
