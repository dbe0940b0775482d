/*
 * Handles a loaded key by saving it as the encryption key of the shared AppSession instance.
 */
package com.server.auditor.ssh.client.keystore.handlers;

import javax.crypto.SecretKey;

import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.keystore.events.KeyLoadListener;

public class EncryptionKeyHandler implements KeyLoadListener {

    @Override
    public void storeKey(SecretKey key) {
        AppSession.getInstance().setEncryptionKey(key);
    }
}
