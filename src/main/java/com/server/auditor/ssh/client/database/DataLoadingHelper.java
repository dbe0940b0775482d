/*
 * Runs start-up loading: it first migrates encryption, then chooses local mode or signed-in mode
 * from two stored preference strings. Local mode enables the widget flag, marks the session as
 * local and loaded, and either puts a valid 32-byte local secret key into the session or starts
 * loading a new one from the device's Android ID. Signed-in mode marks data loaded and asks the
 * sync helper for the user profile. Group migration runs last on both paths. mergeOldData is the
 * entry point, and it must create the KeyStorage before any key lookup.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.encryption.EncryptionUtils;
import com.server.auditor.ssh.client.encryption.KeyLoader;
import com.server.auditor.ssh.client.encryption.KeyStorage;
import com.server.auditor.ssh.client.keystore.events.KeyStoredListener;
import com.server.auditor.ssh.client.keystore.handlers.KeyStorageDispatcher;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.logging.DebugLog;
import com.server.auditor.ssh.client.util.MigrationUtils;

import javax.crypto.SecretKey;

public class DataLoadingHelper {

    /**
     * Assigned in mergeOldData and null until then, so generateSecretKeyForLocalStorage may run
     * only after mergeOldData has set it.
     */
    private KeyStorage mKeyStorage;
    private Context mContext;

    public DataLoadingHelper(Context context) {
        this.mContext = context;
    }

    private void generateSecretKeyForLocalStorage(boolean needGenerateNewKey) {
        KeyLoader keyLoader = new KeyLoader();
        String localKey = mKeyStorage.getKey(KeyStorage.KeyType.LOCAL);
        String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // An empty or missing stored key starts key loading. KeyStorageDispatcher stores the
        // result under the LOCAL key type, and the listener adds no further step.
        if (TextUtils.isEmpty(localKey)) {
            keyLoader.setListener(new KeyStorageDispatcher(KeyStorage.KeyType.LOCAL, mKeyStorage, new KeyStoredListener() {
                @Override
                public void onKeyStored() {
                }
            }));

            keyLoader.loadKeyAsync(androidId);
        } else {
            DebugLog.logInfo("SplashScreen", "local key loaded");
            // Example: a stored hex string that decodes to 16 bytes fails the length check, so a
            // timing event "Secret Key Length = 16" is sent and a new key is loaded. A null key is
            // reported as length 0.
            SecretKey localSecretKey = keyLoader.keyFromHex(localKey);
            // a valid local key is 32 bytes long; anything else is regenerated
            if(localSecretKey == null || localSecretKey.getEncoded().length != 32) {
                AnalyticsTracker.getInstance().sendTimingLabelled("BUG_SEARCH", "Loading From Splash Screen", String.format("Secret Key Length = %d", localSecretKey == null ? 0 :localSecretKey.getEncoded().length), 0L);
                keyLoader.setListener(new KeyStorageDispatcher(KeyStorage.KeyType.LOCAL, mKeyStorage, new KeyStoredListener() {
                    @Override
                    public void onKeyStored() {
                    }
                }));
                keyLoader.loadKeyAsync(androidId);
            } else {
                // Only this branch sets the session's local key; the two loading branches leave
                // that to the key loader and dispatcher.
                AppSession.getInstance().setLocalKey(localSecretKey);
            }
        }
    }

    private void initializeUserProfile() {
        AppSession.getInstance().setPreferences(AppComponent.getInstance().getPreferences());
        AppComponent.getInstance().getSyncServiceHelper().getUserProfile();
    }

    /**
     * True only when both "SA_KEY" and "SA_USERNAME" are non-empty; if either one is empty,
     * start-up uses local mode.
     */
    private boolean isLocalProModeActive(){
        return !TextUtils.isEmpty(AppComponent.getInstance().getPreferences().getString("SA_KEY", "")) && !TextUtils.isEmpty(AppComponent.getInstance().getPreferences().getString("SA_USERNAME", ""));
    }

    private void startLoading() {
        EncryptionUtils.migrateToNewAlgorithm(mContext);
        // The encryption migration above runs before this check, whichever mode is chosen.
        if(!isLocalProModeActive()) {
            AppComponent.getInstance().getPreferences().edit().putBoolean("is_widget_enabled", true).apply();
            AppSession.getInstance().setLocalMode(true);
            AppSession.getInstance().setDataLoaded(true);
            generateSecretKeyForLocalStorage(true);
        } else {
            AppSession.getInstance().setDataLoaded(true);
            this.initializeUserProfile();
        }
        // Runs after both branches, including the local-mode branch that may have only started key
        // loading.
        MigrationUtils.migrateGroups(mContext);
    }

    /**
     * Creates the KeyStorage over the app preferences before startLoading, because
     * generateSecretKeyForLocalStorage reads from it.
     */
    public void mergeOldData() {
        mKeyStorage = new KeyStorage(AppComponent.getInstance().getPreferences());
        startLoading();
    }
}
