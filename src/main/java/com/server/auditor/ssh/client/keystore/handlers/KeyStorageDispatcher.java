/*
 * Routes a loaded key to the session handler for its type, looked up in a static EnumMap shared by
 * all instances. It then records the key in KeyStorage and notifies an optional listener.
 */
package com.server.auditor.ssh.client.keystore.handlers;

import java.util.EnumMap;
import java.util.Map;

import javax.crypto.SecretKey;

import com.server.auditor.ssh.client.encryption.KeyStorage;
import com.server.auditor.ssh.client.keystore.events.KeyLoadListener;
import com.server.auditor.ssh.client.keystore.events.KeyStoredListener;

public class KeyStorageDispatcher implements KeyLoadListener {
    private static final Map<KeyStorage.KeyType, KeyLoadListener> handlers;
    private KeyStoredListener listener;
    private KeyStorage storage;

    /**
     * Public and reassignable; storeKey needs it to be LOCAL, ENCRIPTION or HMAC, the only types
     * with a handler.
     */
    public KeyStorage.KeyType keyType = KeyStorage.KeyType.ENCRIPTION;

    static {
        handlers = new EnumMap<>(KeyStorage.KeyType.class);
        handlers.put(KeyStorage.KeyType.LOCAL, new LocalKeyHandler());
        handlers.put(KeyStorage.KeyType.ENCRIPTION, new EncryptionKeyHandler());
        handlers.put(KeyStorage.KeyType.HMAC, new HmacKeyHandler());
    }

    public KeyStorageDispatcher (KeyStorage.KeyType requiredKey, KeyStorage keyStorage,
                                 KeyStoredListener onKeyListener) {
        // The listener may be null; the type and storage may not.
        if (requiredKey == null || keyStorage == null) {
            throw new IllegalArgumentException("key type and key storage must be not null");
        }

        keyType = requiredKey;
        listener = onKeyListener;
        storage = keyStorage;
    }

    @Override
    public void storeKey(SecretKey key) {
        // Session first, then storage, so the listener runs only after the key is in both.
        handlers.get(keyType).storeKey(key);

        storage.setSecretKey(keyType, key);

        if (listener != null) {
            listener.onKeyStored();
        }
    }

}
