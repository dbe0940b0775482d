package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.server.auditor.ssh.client.encryption.KeyLoader;
import com.server.auditor.ssh.client.encryption.KeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

import java.security.SecureRandom;

import javax.crypto.SecretKey;

/**
 * State of the running app's session: the account (api key and its salts), whether it is logged in
 * and pro, and the keys that encrypt stored secrets.
 */
public class AppSession {

    private static final String LOCAL_SALT = "local_salt";
    /**
     * Eight bytes, stored as 12 Base64 characters with one padding character.
     */
    private static final int LOCAL_SALT_LENGTH = 8;

    private static AppSession sInstance;

    private SharedPreferences mPreferences;
    private ApiKey mApiKey;
    private boolean mLoggedIn;
    private boolean mProMode;
    private boolean mEmailVerified;
    private boolean mLocalMode;
    private boolean mDataLoaded;
    private SecretKey mEncryptionKey;
    private SecretKey mHmacKey;
    private SecretKey mLocalKey;
    private AnalyticsTracker mAnalyticsTracker;

    /**
     * Built on first use; synchronized so two threads get the same session.
     */
    public static synchronized AppSession getInstance() {
        if (sInstance == null) {
            sInstance = new AppSession();
        }
        return sInstance;
    }

    public void setPreferences(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Reads the account that the login stored; without a username and key the session is logged
     * out. A logged-in account is pro when its last profile said so.
     */
    public void loadFromPreferences(SharedPreferences preferences) {
        mPreferences = preferences;
        String username = preferences.getString("SA_USERNAME", null);
        String key = preferences.getString("SA_KEY", null);
        // Empty strings count as missing, so an empty username or key logs out.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(key)) {
            mApiKey = null;
            mLoggedIn = false;
        } else {
            // The salts may be null; ApiKey gets whatever is stored.
            mApiKey = new ApiKey(username, key, preferences.getString("SA_SALT", null),
                    preferences.getString("SA_HMAC_SALT", null));
            mLoggedIn = true;
        }
        // Logged out is never pro, whatever the stored flag says.
        mProMode = mLoggedIn && preferences.getBoolean("is_widget_enabled", false);
        // The account's keys, as the login stored them, come back with the account.
        KeyStorage keyStorage = new KeyStorage(preferences);
        mEncryptionKey = mLoggedIn ? new KeyLoader().keyFromHex(keyStorage.getKey(KeyStorage.KeyType.ENCRIPTION)) : null;
        mHmacKey = mLoggedIn ? new KeyLoader().keyFromHex(keyStorage.getKey(KeyStorage.KeyType.HMAC)) : null;
    }

    /**
     * A screen recreated after the process was killed reads the session again.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        // Reads again only when a saved state exists and preferences were set before.
        if (savedInstanceState != null && mPreferences != null) {
            loadFromPreferences(mPreferences);
        }
    }

    public ApiKey getApiKey() {
        return mApiKey;
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        // Only the flag changes; keys and api key stay as they are.
        mLoggedIn = loggedIn;
    }

    public boolean isProMode() {
        return mProMode;
    }

    public void setProMode(boolean proMode) {
        mProMode = proMode;
    }

    /**
     * Sync needs a logged-in pro account.
     */
    public boolean isSyncEnabled() {
        return mLoggedIn && mProMode;
    }

    /**
     * The features beyond the basic ones: on without an account, and for pro accounts. The named
     * features below all follow this one gate.
     */
    public boolean isFeatureEnabled() {
        return mPreferences != null && mPreferences.getBoolean("is_widget_enabled", false);
    }

    public boolean isFeatureAvailable() {
        return isFeatureEnabled();
    }

    public boolean isMultiSessionEnabled() {
        return isFeatureEnabled();
    }

    public boolean isTerminalTabsEnabled() {
        return isFeatureEnabled();
    }

    public boolean isAgentForwardingAvailable() {
        return isFeatureEnabled();
    }

    public boolean isOptionalKeysEnabled() {
        return isFeatureEnabled();
    }

    public boolean isAdditionalKeysEnabled() {
        return isFeatureEnabled();
    }

    public boolean isBonjourEnabled() {
        return isFeatureEnabled();
    }

    public boolean isLocalHostsSearchEnabled() {
        return isFeatureEnabled();
    }

    public boolean isEmailVerified() {
        return mEmailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        mEmailVerified = emailVerified;
    }

    /**
     * Logged in, but the account's keys are not loaded yet.
     */
    public boolean isLocked() {
        // Never true when logged out.
        return mLoggedIn && (mEncryptionKey == null || mHmacKey == null);
    }

    public void setLocalMode(boolean localMode) {
        mLocalMode = localMode;
    }

    public void setDataLoaded(boolean dataLoaded) {
        mDataLoaded = dataLoaded;
    }

    /**
     * New salts for the keys of a new password; the stored account keeps the old ones until the
     * server has taken the new password.
     */
    public AppSession setHMacSalt(String hmacSalt) {
        // Without an account this does nothing; it returns the session for chaining either way.
        if (mApiKey != null) {
            mApiKey.setBase64HmacSalt(hmacSalt);
        }
        return this;
    }

    public AppSession setSalt(String salt) {
        if (mApiKey != null) {
            mApiKey.setBase64Salt(salt);
        }
        return this;
    }

    public String getEncryptionSalt() {
        return mApiKey == null ? null : mApiKey.getBase64Salt();
    }

    public String getHmacSalt() {
        return mApiKey == null ? null : mApiKey.getBase64HMacSalt();
    }

    /**
     * The salt of the key that encrypts data on this device, made once per install.
     */
    public synchronized byte[] getLocalSalt() {
        // Needs setPreferences or loadFromPreferences first. Once stored, every later call returns
        // the same bytes.
        String salt = mPreferences.getString(LOCAL_SALT, null);
        // Synchronized, so two first calls cannot store two different salts.
        if (salt == null) {
            byte[] bytes = new byte[LOCAL_SALT_LENGTH];
            new SecureRandom().nextBytes(bytes);
            salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
            mPreferences.edit().putString(LOCAL_SALT, salt).apply();
        }
        return Base64.decode(salt, Base64.NO_WRAP);
    }

    public SecretKey getEncryptionKey() {
        return mEncryptionKey;
    }

    public void setEncryptionKey(SecretKey encryptionKey) {
        mEncryptionKey = encryptionKey;
    }

    public SecretKey getHmacKey() {
        return mHmacKey;
    }

    public void setHmacKey(SecretKey hmacKey) {
        mHmacKey = hmacKey;
    }

    /**
     * The key that encrypts data on this device; read from the key storage when not set yet.
     */
    public SecretKey getLocalKey(Context context) {
        // Read from the context's default preferences, not mPreferences. An empty stored key
        // leaves this null and is read again on the next call.
        if (mLocalKey == null) {
            String hex = new KeyStorage(PreferenceManager.getDefaultSharedPreferences(context))
                    .getKey(KeyStorage.KeyType.LOCAL);
            if (!TextUtils.isEmpty(hex)) {
                mLocalKey = new KeyLoader().keyFromHex(hex);
            }
        }
        return mLocalKey;
    }

    public void setLocalKey(SecretKey localKey) {
        mLocalKey = localKey;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return mAnalyticsTracker;
    }

    public void setAnalyticsTracker(AnalyticsTracker analyticsTracker) {
        mAnalyticsTracker = analyticsTracker;
    }
}
