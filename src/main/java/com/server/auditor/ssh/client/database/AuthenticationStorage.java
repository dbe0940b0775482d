/*
 * Looks up and removes the login data stored for each URI. The key id is kept in plain shared
 * preferences under the URI text plus "KeyId". The password is kept through PrefsEncryptor under
 * the URI text alone.
 */
package com.server.auditor.ssh.client.database;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.encryption.PrefsEncryptor;

import java.net.URI;

public class AuthenticationStorage {
    private PrefsEncryptor mEncryptionSharedPreferences;
    private SharedPreferences mSharedPreferences;

    public AuthenticationStorage(PrefsEncryptor encryptedPrefs, SharedPreferences defaultPrefs) {
        this.mEncryptionSharedPreferences = encryptedPrefs;
        this.mSharedPreferences = defaultPrefs;
    }

    /**
     * Returns 0 when no key id was stored for this URI.
     */
    public int getKeyIdByUri(URI uri) {

        return mSharedPreferences.getInt(uri.toString() + "KeyId", 0);
    }

    public String getPasswordByUri(URI uri) {

        return mEncryptionSharedPreferences.getDecryptedValue(uri.toString(), "");
    }

    public boolean removeKeyByUri(URI uri) {

        // commit() writes synchronously and returns whether the write reached storage.
        return mSharedPreferences.edit().remove(uri.toString() + "KeyId").commit();
    }

    public boolean removePasswordByUri(URI uri) {

        return  mEncryptionSharedPreferences.removeEncryptedValue(uri.toString());
    }
}
