/*
 * Encrypts and decrypts strings with the remote encryption and HMAC keys held by AppSession,
 * Base64-encoding the ciphertext. If either key is missing at encryption time, it first sends a
 * diagnostic record to the analytics tracker and the crash log. The record holds the user name,
 * which key is absent, the app version, the device model and the OS release. It then still calls
 * encrypt, whose key checks throw NullPointerException. decryptValue turns that exception type
 * into a null result.
 */
package com.server.auditor.ssh.client.encryption;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.keystore.events.SecretStore;

import javax.crypto.SecretKey;

public class BugReportingEncryptor extends BaseCrypto implements SecretStore{

    public String decryptString(String base64Text) throws NullPointerException {
        if (!TextUtils.isEmpty(base64Text)) {
            String plain;
            AppSession session = AppSession.getInstance();
            byte[] encrypted = Base64.decode(base64Text, Base64.DEFAULT);
            SecretKey secretKey = session.getEncryptionKey();
            SecretKey hmacKey = session.getHmacKey();
            plain = decrypt(encrypted, secretKey, hmacKey);
            // Empty or null input is returned as is. Otherwise the result is the decrypted text,
            // or null if decryption failed.
            base64Text = plain;
        }
        return base64Text;
    }

    public String encryptValue(String toEncrypt) {
        return encryptString(toEncrypt);
    }

    public String decryptValue(String toDecrypt) {
        String plain = null;
        try {
            plain = decryptString(toDecrypt);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return plain;
    }

    /**
     * Unlike ApplicationEncryptor.encryptString, there is no empty-input check, so "" is encrypted
     * too. A null plainText throws at getBytes inside encrypt.
     */
    public String encryptString(String plainText) {
        AppSession session = AppSession.getInstance();
        SecretKey secretKey = session.getEncryptionKey();
        SecretKey secretKeyHmac = session.getHmacKey();
        if (secretKeyHmac == null || secretKey == null) {
            // The session must hold an API key here, since its username is read both for the
            // report and for the crash log user name.
            String errorDescription = "Username: " + session.getApiKey().getUsername() + ", " +
                    "Secret Key is " + (secretKey == null? "empty, " : "not empty, ") +
                    "HMac Secret Key is " + (secretKeyHmac == null? "empty, " : "not empty, ") +
                    "App Version is " + AppComponent.getInstance().getAppVersion() + ", " +
                    "Android Device is " + Build.MODEL + ", " +
                    "Android OS is Android " + Build.VERSION.RELEASE;
            session.getAnalyticsTracker().sendTimingLabelled("BUG_SEARCH", "Encryption Issue", errorDescription, 0L);
            Crashlytics.getInstance().core.setUserName(session.getApiKey().getUsername());
            Crashlytics.getInstance().core.log(Log.ASSERT, "BUG_SEARCH", errorDescription);
        }
        return Base64.encodeToString(encrypt(plainText, secretKey, secretKeyHmac), Base64.DEFAULT);
    }
}
