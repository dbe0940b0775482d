/*
 * Shared AES-256 core for the string encryptors: subclasses supply the keys, and this class turns
 * text into ciphertext bytes and back through one AES256JNCryptor instance. encrypt converts the
 * text to bytes and routes them through the overridable encryptBytes. By default, encryptBytes
 * pairs the encryption and HMAC keys with the session's remote encryption and HMAC salts. Failures
 * are reported to ErrorReporter. Encryption failures surface as NullPointerException, and
 * decryption failures as a null result.
 */
package com.server.auditor.ssh.client.encryption;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.errors.ErrorReporter;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.keystore.events.SecretStore;

import org.apache.commons.lang3.Validate;
import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.PasswordKey;
import org.cryptonode.jncryptor.PasswordKeys;

import javax.crypto.SecretKey;

public abstract class BaseCrypto implements SecretStore {

    protected final AES256JNCryptor cipher = new AES256JNCryptor();

    protected final @NonNull
    PasswordKey createParams(SecretKey key, String ivString) {
        // ivString must be Base64 without line wrapping. Callers pass either session salt strings
        // or bytes encoded with NO_WRAP.
        byte[] iv = Base64.decode(ivString, Base64.NO_WRAP);
        return PasswordKeys.create(key, iv);
    }

    protected String decrypt(byte[] encoded, SecretKey encryptionKey, SecretKey integrityKey)
            throws NullPointerException {
        // Validate.notNull throws NullPointerException here, outside the try below, so it reaches
        // the caller. The integrity key is not checked.
        Validate.notNull(encryptionKey, "Secret Key is null");
        String decryptedString = null;

        try {
            byte[] decrypted = cipher.decryptData(encoded, encryptionKey, integrityKey);
            // Uses the platform default charset, matching getBytes() in encrypt, so a round trip
            // on the same device restores the text.
            decryptedString = new String(decrypted);
        } catch (Exception e) {
            ErrorReporter.getInstance().getListener().reportError(e, "Decrypt String");
            e.printStackTrace();
        }
        return decryptedString;
    }

    public byte[] encrypt(String plainText, SecretKey secretKey,
                          SecretKey secretKeyHmac) {
        Validate.notNull(secretKey, "Secret Key is null");
        Validate.notNull(secretKeyHmac, "Secret HmacKey is null");

        byte[] plainTextBytes = plainText.getBytes();
        try {
            return encryptBytes(plainTextBytes, secretKey, secretKeyHmac);
        } catch (CryptorException crypto2EncException) {
            ErrorReporter.getInstance().getListener().reportException(crypto2EncException);
            crypto2EncException.printStackTrace();
            // CryptorException is rethrown as an unchecked NullPointerException carrying its
            // message, the same type the key checks above throw.
            throw new NullPointerException(crypto2EncException.getMessage());
        }
    }

    protected byte[] encryptBytes(byte[] plainTextBytes,
                                  SecretKey key, SecretKey hmacKey) throws CryptorException {
        try {
            return cipher.encryptData(plainTextBytes, createParams(key, AppSession.getInstance().getEncryptionSalt()),
                    createParams(hmacKey, AppSession.getInstance().getHmacSalt()));
        } catch (CryptorException crypto2EncException) {
            Crashlytics.logException(crypto2EncException);
            throw new CryptorException("Failed to generate ciphertext.", crypto2EncException);
        }
    }
}
