/*
 * Runs a chain of asynchronous steps driven by sync service callbacks. changePassword checks the
 * old password against a stored digest and asks for new crypto specs. A successful result starts
 * two parallel key derivations, and once both keys exist every non-deleted object is converted and
 * re-encrypted into one request. The change-password result stores the returned API key and the
 * new keys, and finish detaches the listener and reloads the session. The passwords and derived
 * keys live in fields between these steps.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.encryption.BugReportingEncryptor;
import com.server.auditor.ssh.client.encryption.EncryptionUtils;
import com.server.auditor.ssh.client.encryption.FieldEncryptor;
import com.server.auditor.ssh.client.encryption.KeyLoader;
import com.server.auditor.ssh.client.encryption.KeyStorage;
import com.server.auditor.ssh.client.keystore.events.KeyLoadListener;
import com.server.auditor.ssh.client.keystore.handlers.KeyStorageDispatcher;
import com.server.auditor.ssh.client.models.ContentValuesSource;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

/**
 * Changes the account password: new salts from the server, new keys derived from the new password,
 * every synced secret encrypted again under them, and the keys kept once the server agrees. Also
 * logs the account out of this device.
 */
public class ChangePasswordHelper implements SyncCallbackResultReceiver {

    /**
     * wrongPassword is true only for the local digest mismatch in changePassword; failed server
     * steps report false.
     */
    public interface Callback {
        void onPasswordChanged();

        void onPasswordChangeFailed(boolean wrongPassword);
    }

    private final SharedPreferences mPreferences;
    private final SyncServiceHelper mSyncServiceHelper;
    private final Callback mCallback;
    /**
     * Holds the old and new passwords and both derived keys between the asynchronous callbacks;
     * the keys start as null and are set by the key loaders.
     */
    private String mOldPassword;
    private String mNewPassword;
    private SecretKey mEncryptionKey;
    private SecretKey mHmacKey;

    public ChangePasswordHelper(Context context, Callback callback) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSyncServiceHelper = AppComponent.getInstance().getSyncServiceHelper();
        mCallback = callback;
    }

    /**
     * Ends the account session on this device: the device is switched off on the server, and the
     * token, keys, password digest and sync times are forgotten. The local objects stay.
     */
    public static void logout(Context context) {
        // The device is deactivated before the stored token and keys are removed.
        AppComponent.getInstance().getSyncServiceHelper().deactivateDevice();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the session reload at the end already sees the cleared
        // values.
        preferences.edit()
                .remove("SA_KEY").remove("SA_USERNAME").remove("SA_SALT").remove("SA_HMAC_SALT")
                .remove("remote_secret_key").remove("remote_hmac_secret_key")
                .remove("master_password_hash")
                .remove("Last Synced Time for bulk").remove("last_sync_datetime")
                .remove("SA_SUB_VALID").remove("SA_SERV_TIME").remove("SA_UPD_AT_TIME")
                .remove("settings_two_factor_enabled").remove("user_id_key")
                .commit();
        AppComponent.getInstance().getLastConnectionCacheDBAdapter().remove(null);
        AppSession session = AppSession.getInstance();
        session.setEncryptionKey(null);
        session.setHmacKey(null);
        session.setProMode(false);
        session.setLoggedIn(false);
        // Reloads the session from the preferences that were just cleared, after the keys and
        // flags above were reset.
        session.loadFromPreferences(preferences);
    }

    /**
     * The current password must be the one this device knows; the answer comes to the callback.
     */
    public void changePassword(String oldPassword, String newPassword) {
        // The check is local: the typed password is hashed and compared with the digest that
        // storeKeys keeps. A mismatch fails at once, without a server call.
        if (!EncryptionUtils.sha256Hex(oldPassword).equals(mPreferences.getString("master_password_hash", ""))) {
            mCallback.onPasswordChangeFailed(true);
            return;
        }
        mOldPassword = oldPassword;
        mNewPassword = newPassword;
        // Clearing the keys keeps a retry from sending with keys left over from an earlier
        // attempt, because sendWhenDerived waits until both are non-null.
        mEncryptionKey = null;
        mHmacKey = null;
        // Registered before the request so that the regenerate result reaches onServiceCallback;
        // finish removes it again.
        mSyncServiceHelper.addListener(this);
        mSyncServiceHelper.regenerateCryptoSpecs();
    }

    @Override
    public void onServiceCallback(int resultCode, Bundle data) {
        // A result with any other action falls through both branches and is ignored.
        String action = data.getString("bundle_action");
        if ("action_regenerate_crypto_specs".equals(action)) {
            if (resultCode == 200) {
                deriveKeys();
            } else {
                finish(false);
            }
        } else if ("action_change_password".equals(action)) {
            if (resultCode == 200) {
                // The keys are stored before finish reloads the session, so the session picks up
                // the new API key and keys.
                storeKeys((ApiKey) data.getParcelable("bundle_api_key"));
                finish(true);
            } else {
                finish(false);
            }
        }
    }

    /**
     * Two loaders derive the keys from the new password at the same time. Each listener stores its
     * key and then tries to send, and only the one that completes second gets past the null check.
     */
    private void deriveKeys() {
        KeyLoader encryptionKeyLoader = new KeyLoader();
        KeyLoader hmacKeyLoader = new KeyLoader();
        encryptionKeyLoader.setListener(new KeyLoadListener() {
            @Override
            public void storeKey(SecretKey key) {
                mEncryptionKey = key;
                sendWhenDerived();
            }
        });
        hmacKeyLoader.setListener(new KeyLoadListener() {
            @Override
            public void storeKey(SecretKey key) {
                mHmacKey = key;
                sendWhenDerived();
            }
        });
        encryptionKeyLoader.loadEncryptionKeyAsync(mNewPassword);
        hmacKeyLoader.loadHmacKeyAsync(mNewPassword);
    }

    private void sendWhenDerived() {
        if (mEncryptionKey == null || mHmacKey == null) {
            return;
        }
        // Copied into final locals so the anonymous encryptor can use them.
        final SecretKey encryptionKey = mEncryptionKey;
        final SecretKey hmacKey = mHmacKey;
        FieldEncryptor encryptor = new FieldEncryptor(new BugReportingEncryptor() {
            @Override
            public String encryptValue(String value) {
                // Each field value is encrypted with both new keys and then Base64-encoded before
                // it goes into the model.
                return Base64.encodeToString(encrypt(value, encryptionKey, hmacKey), Base64.DEFAULT);
            }
        });
        AppComponent component = AppComponent.getInstance();
        AppSession session = AppSession.getInstance();
        // Identities and SSH keys are sent only when identity sync is on; otherwise those two
        // lists are null.
        boolean withIdentities = SyncServiceHelper.isIdentitySynced();
        // Both password digests go with the session's salts and one re-encrypted list per object
        // type.
        ChangePasswordModel model = new ChangePasswordModel(
                EncryptionUtils.sha256Hex(mOldPassword), EncryptionUtils.sha256Hex(mNewPassword),
                session.getEncryptionSalt(), session.getHmacSalt(),
                convert(component.getHostDBAdapter(), new ChangePasswordConverters.HostConverter(), encryptor),
                withIdentities ? convert(component.getIdentityDBAdapter(), new ChangePasswordConverters.IdentityConverter(), encryptor) : null,
                convert(component.getPFRulesDBAdapter(), new ChangePasswordConverters.RuleConverter(), encryptor),
                convert(component.getProxyDBAdapter(), new ChangePasswordConverters.ProxyConverter(), encryptor),
                convert(component.getGroupDBAdapter(), new ChangePasswordConverters.GroupConverter(), encryptor),
                convert(component.getTagDBAdapter(), new ChangePasswordConverters.TagConverter(), encryptor),
                convert(component.getSnippetDBAdapter(), new ChangePasswordConverters.SnippetConverter(), encryptor),
                convert(component.getKnownHostsDBAdapter(), new ChangePasswordConverters.KnownHostConverter(), encryptor),
                withIdentities ? convert(component.getSshKeyDBAdapter(), new ChangePasswordConverters.SshKeyConverter(), encryptor) : null);
        mSyncServiceHelper.changePassword(model);
    }

    /**
     * Converts only items that are not marked deleted; a converter may return null to skip an
     * item. The model's runtime class is passed so the encryptor sees that class's fields.
     */
    private static <D extends ContentValuesSource, M> List<M> convert(DbAdapterAbstract<D> adapter,
                                                                     ApiAdapterAbstract.ConverterToApi<D, M> converter,
                                                                     FieldEncryptor encryptor) {
        List<M> list = new ArrayList<>();
        for (D item : adapter.getItemListWhichNotDeleted()) {
            M model = converter.toApiModel(item);
            if (model != null) {
                encryptor.encryptFields(model, model.getClass());
                list.add(model);
            }
        }
        return list;
    }

    private void storeKeys(ApiKey apiKey) {
        // The username is taken from the current session's API key and set on the key from the
        // server before it is saved.
        apiKey.setUsername(AppSession.getInstance().getApiKey().getUsername());
        apiKey.saveToPreferences(mPreferences.edit()).commit();
        KeyStorage keyStorage = new KeyStorage(mPreferences);
        new KeyStorageDispatcher(KeyStorage.KeyType.ENCRIPTION, keyStorage, null).storeKey(mEncryptionKey);
        new KeyStorageDispatcher(KeyStorage.KeyType.HMAC, keyStorage, null).storeKey(mHmacKey);
        // The digest is updated last, so from here on changePassword accepts only the new
        // password.
        mPreferences.edit().putString("master_password_hash", EncryptionUtils.sha256Hex(mNewPassword)).commit();
    }

    /**
     * A failed change leaves the old password, keys and salts in force.
     */
    private void finish(boolean changed) {
        // The listener is removed on both success and failure, so the next changePassword starts
        // with a fresh registration.
        mSyncServiceHelper.removeListener(this);
        AppSession.getInstance().loadFromPreferences(mPreferences);
        if (changed) {
            mCallback.onPasswordChanged();
        } else {
            mCallback.onPasswordChangeFailed(false);
        }
    }
}
