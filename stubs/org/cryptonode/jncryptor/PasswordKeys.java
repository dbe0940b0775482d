package org.cryptonode.jncryptor;

import javax.crypto.SecretKey;

/**
 * Not a stand-in: JNCryptor 1.2.0 (served) keeps the PasswordKey constructor package-private;
 * this reaches it from the library's own package for the encryption code.
 */
public final class PasswordKeys {

    private PasswordKeys() {
    }

    public static PasswordKey create(SecretKey key, byte[] salt) {
        return new PasswordKey(key, salt);
    }
}
