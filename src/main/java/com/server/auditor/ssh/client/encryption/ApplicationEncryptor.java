/*
 * Encrypts and decrypts strings with the device-local key from AppSession, using that one key for
 * both the cipher and the integrity check. Ciphertext is carried as Base64 text, and empty or null
 * input passes through unchanged in both directions. The public encryptValue and decryptValue
 * delegate to the protected string helpers, which call BaseCrypto.encrypt and decrypt.
 * encryptBytes is overridden so that both key parameters use the local salt instead of the remote
 * encryption and HMAC salts.
 */
package com.server.auditor.ssh.client.encryption;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.app.TermiusApplication;

import org.cryptonode.jncryptor.CryptorException;

import javax.crypto.SecretKey;

public class ApplicationEncryptor extends BaseCrypto{

    protected String decryptString(String base64Text, Context appContext) {
        if (!TextUtils.isEmpty(base64Text)) {
            AppSession session = AppSession.getInstance();
            // Base64.DEFAULT matches the encoding used by encryptString, so any line breaks
            // inserted there decode back correctly.
            byte[] encrypted = Base64.decode(base64Text, Base64.DEFAULT);
            SecretKey secretKey = session.getLocalKey(appContext);
            SecretKey hmacKey = session.getLocalKey(appContext);
            // If decryption fails, BaseCrypto.decrypt reports the error and returns null, so
            // callers get null rather than the original text.
            base64Text = decrypt(encrypted,secretKey, hmacKey);
        }
        return base64Text;
    }

    protected String encryptString(String plainText) {
        if (!TextUtils.isEmpty(plainText)) {
            AppSession session = AppSession.getInstance();
            // Throws NullPointerException through BaseCrypto.encrypt if the local key is missing
            // or encryption fails.
            byte[] bytes = encrypt(plainText, session.getLocalKey(TermiusApplication.getAppContext()),
                    session.getLocalKey(TermiusApplication.getAppContext()));
            plainText = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        return plainText;
    }

    @Override
    protected byte[] encryptBytes(byte[] plainTextBytes,
                                  SecretKey key, SecretKey hmacKey) throws CryptorException {
        try {
            // The salt bytes are Base64-encoded here only because createParams decodes them again
            // with NO_WRAP. Using the same flag on both sides keeps the bytes identical.
            return cipher.encryptData(plainTextBytes,
                    createParams(key, Base64.encodeToString(AppSession.getInstance().getLocalSalt(), Base64.NO_WRAP)),
                    createParams(hmacKey, Base64.encodeToString(AppSession.getInstance().getLocalSalt(), Base64.NO_WRAP)));
        } catch (CryptorException crypto2EncException) {
            Crashlytics.logException(crypto2EncException);
            throw new CryptorException("Failed to generate ciphertext.", crypto2EncException);
        }
    }

    @Override
    public String encryptValue(String value) {
        return encryptString(value);
    }

    @Override
    public String decryptValue(String base64Text) {
        return decryptString(base64Text, TermiusApplication.getAppContext());
    }
}
