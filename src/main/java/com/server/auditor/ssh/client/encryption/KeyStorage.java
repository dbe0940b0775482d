/*
 * Stores key material as strings in SharedPreferences, under a fixed entry name for each KeyType,
 * and commits every write synchronously.
 */
package com.server.auditor.ssh.client.encryption;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.EnumMap;
import java.util.Map;

import javax.crypto.SecretKey;

public class KeyStorage {

    /**
     * Every KeyType has an entry here, so lookups never pass a null preference name.
     */
    private static final Map<KeyType, String> keyNames = new EnumMap<>(KeyType.class);
    private SharedPreferences preferences;

    public KeyStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    static {
        keyNames.put(KeyType.LOCAL, "local_secret_key");
        keyNames.put(KeyType.ENCRIPTION, "remote_secret_key");
        keyNames.put(KeyType.HMAC, "remote_hmac_secret_key");
    }


    private void putString(String key, String value) {
        preferences.edit()
                .putString(key, value)
                .commit();
    }

    public String getKey(KeyType type) {
        // A missing entry reads as "", which callers test with TextUtils.isEmpty.
        return preferences.getString(keyNames.get(type), "");
    }

    public void setKey(KeyType type, String value) {
        putString(keyNames.get(type), value);
    }

    public void setSecretKey(KeyType type, SecretKey key) {
        // keyToHex returns null for a null key, and putting null into SharedPreferences removes
        // the entry.
        putString(keyNames.get(type), EncryptionUtils.keyToHex(key));
    }

    public boolean hasKeys() {
        // Only the two remote keys count; the LOCAL key is not required.
        return !TextUtils.isEmpty(getKey(KeyType.ENCRIPTION)) && !TextUtils.isEmpty(getKey(KeyType.HMAC));
    }

    public void removeKey(KeyType type) {
        preferences.edit().remove(keyNames.get(type)).commit();
    }

    public enum KeyType {
        LOCAL, ENCRIPTION, HMAC
    }
}
