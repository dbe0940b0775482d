package com.server.auditor.ssh.client.encryption;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.errors.ErrorReporter;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.keystore.events.SecretStore;

import org.apache.commons.c.g_2;
import org.b.a.b_2;
import org.b.a.e_2;
import org.b.a.h_2;

import javax.crypto.SecretKey;

public abstract class BaseCrypto implements SecretStore {

    protected final b_2 cipher = new b_2();

    protected final @NonNull
    h_2 createParams(SecretKey key, String ivString) {
        byte[] iv = Base64.decode(ivString, Base64.NO_WRAP);
        return new h_2(key, iv);
    }

    protected String decrypt(byte[] encoded, SecretKey encryptionKey, SecretKey integrityKey)
            throws NullPointerException {
        g_2.a(encryptionKey, "Secret Key is null");
        String decryptedString = null;

        try {
            byte[] decrypted = cipher.a(encoded, encryptionKey, integrityKey);
            decryptedString = new String(decrypted);
        } catch (Exception e) {
            ErrorReporter.getInstance().getListener().reportError(e, "Decrypt String");
            e.printStackTrace();
        }
        return decryptedString;
    }

    public byte[] encrypt(String plainText, SecretKey secretKey,
                          SecretKey secretKeyHmac) {
        g_2.a(secretKey, "Secret Key is null");
        g_2.a(secretKeyHmac, "Secret HmacKey is null");

        byte[] plainTextBytes = plainText.getBytes();
        try {
            return encryptBytes(plainTextBytes, secretKey, secretKeyHmac);
        } catch (e_2 crypto2EncException) {
            ErrorReporter.getInstance().getListener().reportException(crypto2EncException);
            crypto2EncException.printStackTrace();
            throw new NullPointerException(crypto2EncException.getMessage());
        }
    }

    protected byte[] encryptBytes(byte[] plainTextBytes,
                                  SecretKey key, SecretKey hmacKey) throws e_2 {
        try {
            return cipher.a(plainTextBytes, createParams(key, AppSession.getInstance().getEncryptionSalt()),
                    createParams(hmacKey, AppSession.getInstance().getHmacSalt()));
        } catch (e_2 crypto2EncException) {
            Crashlytics.logException(crypto2EncException);
            throw new e_2("Failed to generate ciphertext.", crypto2EncException);
        }
    }
}
