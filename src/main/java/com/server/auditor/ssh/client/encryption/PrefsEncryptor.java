/*
 * Reads values stored encrypted in the default SharedPreferences under the given key plus the
 * suffix "encryption", and decrypts them with the local key through ApplicationEncryptor.
 */
package com.server.auditor.ssh.client.encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PrefsEncryptor extends ApplicationEncryptor {

    private SharedPreferences preferences;
    private Context context;

    public PrefsEncryptor(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public String getDecryptedValue(String key, String defValue) {
        String value = preferences.getString(key + "encryption", defValue);
        // An absent entry returns defValue. A non-empty default also goes through decryption, and
        // a failed decryption yields null.
        if (!TextUtils.isEmpty(value)) {
            value = decryptString(value, context);
        }
        return value;
    }

    public boolean removeEncryptedValue(String key) {
        // commit writes synchronously and returns whether the removal was saved.
        return preferences.edit().remove(key + "encryption").commit();
    }
}
