package com.server.auditor.ssh.client.keystore.events;

import javax.crypto.SecretKey;

/**
 * Receives a key once it has been derived or loaded.
 */
public interface KeyLoadListener {
    void storeKey(SecretKey key);
}
