package com.server.auditor.ssh.client.encryption;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.app.TermiusApplication;

import org.b.a.e_2;

import javax.crypto.SecretKey;

public class ApplicationEncryptor extends BaseCrypto{

    protected String decryptString(String base64Text, Context appContext) {
        if (!TextUtils.isEmpty(base64Text)) {
            AppSession session = AppSession.getInstance();
            byte[] encrypted = Base64.decode(base64Text, Base64.DEFAULT);
            SecretKey secretKey = session.getLocalSecretKey(appContext);
            SecretKey hmacKey = session.getLocalSecretKey(appContext);
            base64Text = decrypt(encrypted,secretKey, hmacKey);
        }
        return base64Text;
    }

    protected String encryptString(String plainText) {
        if (!TextUtils.isEmpty(plainText)) {
            AppSession session = AppSession.getInstance();
            byte[] bytes = encrypt(plainText, session.getLocalSecretKey(TermiusApplication.getAppContext()),
                    session.getLocalSecretKey(TermiusApplication.getAppContext()));
            plainText = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        return plainText;
    }

    @Override
    protected byte[] encryptBytes(byte[] plainTextBytes,
                                  SecretKey key, SecretKey hmacKey) throws e_2 {
        try {
            return cipher.a(plainTextBytes,
                    createParams(key, Base64.encodeToString(AppSession.getInstance().getLocalSalt(), Base64.NO_WRAP)),
                    createParams(hmacKey, Base64.encodeToString(AppSession.getInstance().getLocalSalt(), Base64.NO_WRAP)));
        } catch (e_2 crypto2EncException) {
            Crashlytics.logException(crypto2EncException);
            throw new e_2("Failed to generate ciphertext.", crypto2EncException);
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
