package com.server.auditor.ssh.client.synchronization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.fragments.loginregistration.BaseLoginFragment;
import com.server.auditor.ssh.client.purchase.SubscriptionSkus;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeUsernameModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.RestoreSubscription;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserLoginModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.util.EventBusHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the account and sync requests on SyncIntentService and HistorySyncService and hands each
 * result, on the main thread, to every registered listener.
 */
public class SyncServiceHelper {

    private final Context mContext;
    /**
     * Copy-on-write lets a listener add or remove itself while a result is handed out; that round
     * still goes to the listeners it started with.
     */
    private final List<SyncCallbackResultReceiver> mListeners = new CopyOnWriteArrayList<>();
    /**
     * The main looper makes every result, and so every listener call, run on the main thread,
     * whichever thread the service answers from.
     */
    private final ResultReceiver mResultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            onResult(resultCode, resultData);
        }
    };

    public SyncServiceHelper(Context context) {
        // Only the application context is kept, so the helper does not hold an activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Whether identities and keys take part in sync, as the user chose at registration or in
     * the settings.
     */
    public static boolean isIdentitySynced() {
        // This method is static, so it reads the application's context instead of mContext.
        Context context = com.server.auditor.ssh.client.app.TermiusApplication.getAppContext();
        // Until the user chooses, the default is false, which leaves identities and keys out of
        // sync.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_key_sync_identities), false);
    }

    public void addListener(SyncCallbackResultReceiver listener) {
        // Without this check, a listener added twice would get every result twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(SyncCallbackResultReceiver listener) {
        mListeners.remove(listener);
    }

    /**
     * Registers the listener at the given place in the order in which results are handed out.
     */
    public void setListner(SyncCallbackResultReceiver listener, int position) {
        // The listener is removed first, so if it was registered, the size shrinks by one before
        // the clamp.
        mListeners.remove(listener);
        // A position past the end appends. With three other listeners, position 10 becomes index
        // 3. A negative position throws.
        mListeners.add(Math.min(position, mListeners.size()), listener);
    }

    private void onResult(int resultCode, Bundle resultData) {
        // The event is posted before any listener is called. Only 200 and 201 count as restored,
        // and a result without data posts nothing.
        if (resultData != null && "action_restore_subscription".equals(resultData.getString("bundle_action"))) {
            EventBusHolder.getEventBus().post(resultCode == 200 || resultCode == 201
                    ? new SubscriptionRestoredEvent() : new SubscriptionNotRestoredEvent());
        }
        for (SyncCallbackResultReceiver listener : mListeners) {
            listener.onServiceCallback(resultCode, resultData);
        }
    }

    private Intent createIntent(String action) {
        Intent intent = new Intent(mContext, SyncIntentService.class);
        intent.setAction(action);
        intent.putExtra("bundle_result_receiver", mResultReceiver);
        // The API key is read each time a request is made, so a new key applies from the next
        // request on.
        intent.putExtra("bundle_api_key", AppSession.getInstance().getApiKey());
        return intent;
    }

    private void start(String action, String key, Parcelable value) {
        Intent intent = createIntent(action);
        // Without a key, the request carries no payload.
        if (key != null) {
            intent.putExtra(key, value);
        }
        mContext.startService(intent);
    }

    public void startLogin(UserLoginModel loginModel) {
        start("action_login", UserLoginModel.class.getName(), loginModel);
    }

    public void startReLogin(UserLoginModel loginModel) {
        start("action_relogin", UserLoginModel.class.getName(), loginModel);
    }

    public void registration(User user) {
        start("action_registration", "bundle_user_object", user);
    }

    public void checkUserName(String username) {
        // The username is a String, not a Parcelable, so it cannot go through start.
        mContext.startService(createIntent("action_check_username").putExtra("bundle_username", username));
    }

    public void resetPassword(String username) {
        start("action_reset_password", "bundle_user_object", new User(username));
    }

    public void getUserProfile() {
        start("action_get_user_profile", null, null);
    }

    public void getUserSubscriptionInfo() {
        start("action_get_user_subscription_info", null, null);
    }

    public void activateDevice() {
        start("action_activate_current_mobile_device", null, null);
    }

    public void deactivateDevice() {
        start("action_deactivate_current_mobile_device", null, null);
    }

    public void putSettings(SASettings settings) {
        start("action_put_settings", "bundle_sa_settings", settings);
    }

    /**
     * A new account takes this device's settings instead of fetching the server's.
     */
    public void putSettingsFirstly(SASettings settings) {
        putSettings(settings);
    }

    public void requestChangeUsername(ChangeUsernameModel changeUsernameModel) {
        start("action_change_username", "bundle_user_object", changeUsernameModel);
    }

    /**
     * Asks for new salts, which the session takes for the keys of a new password.
     */
    public void regenerateCryptoSpecs() {
        start("action_regenerate_crypto_specs", null, null);
    }

    public void changePassword(ChangePasswordModel changePasswordModel) {
        // The model goes to the service as a JSON string, not as a Parcelable.
        mContext.startService(createIntent("action_change_password")
                .putExtra("bundle_change_password_object", new Gson().toJson(changePasswordModel)));
    }

    public void requestVerifyEmail() {
        start("action_verify_email", null, null);
    }

    /**
     * Sends every local change and takes the server's. The first sync of a login only fetches:
     * it takes the account's settings and all its objects, and stores the time that later syncs
     * send from.
     */
    public void startFullSync() {
        // When logged out, nothing is started, history included.
        if (!AppSession.getInstance().isLoggedIn()) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // An empty time means no sync has finished since login. The settings are requested before
        // the first sync, so the account's settings are fetched, not overwritten.
        if (TextUtils.isEmpty(preferences.getString("Last Synced Time for bulk", ""))) {
            start("action_get_settings", null, null);
            start("action_first_sync", null, null);
        } else {
            start("action_full_sync", null, null);
        }
        // History is sent and fetched with every full sync, with the default limit and offset.
        startHistorySync(null, null);
    }

    /**
     * Drops the synced local objects and loads them again from the server; forced, the local
     * changes are sent first so that none is lost.
     */
    public void reloadAllData(boolean force) {
        if (force) {
            startFullSync();
        }
        start("action_reload_all_data", null, null);
    }

    /**
     * Sends local history and loads one page of the server's history; page n starts at n times
     * the limit.
     */
    public void startHistorySync(Integer limit, Integer page) {
        // A null limit gives the default for both the page size and the offset.
        int pageSize = limit != null ? limit : HistorySyncService.DEFAULT_LIMIT;
        Intent intent = new Intent(mContext, HistorySyncService.class);
        intent.putExtra(HistorySyncService.HISTORY_LIMIT, pageSize);
        // With limit 50, page 2 starts at offset 100. A null page starts at the default offset.
        intent.putExtra(HistorySyncService.HISTORY_OFFSET, page != null ? page * pageSize : HistorySyncService.DEFAULT_OFFSET);
        mContext.startService(intent);
    }

    public void deleteAllHistory() {
        Intent intent = new Intent(mContext, HistorySyncService.class);
        intent.setAction(HistorySyncService.HISTORY_CLEAR_ACTION);
        mContext.startService(intent);
    }

    /**
     * Asks the server to attach a store purchase to the account; without a token the one kept from
     * the last purchase is used. With none at all, the restore fails at once.
     */
    public void updateSubscription(Context context, String purchaseToken) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A given token, even an empty one, is used instead of the stored one, so an empty one
        // fails at once.
        String token = purchaseToken != null ? purchaseToken : preferences.getString("sa_pro_purchase_tooken", "");
        if (TextUtils.isEmpty(token)) {
            // No request goes out and onResult never runs, so the event has to be posted here.
            EventBusHolder.getEventBus().post(new SubscriptionNotRestoredEvent());
            return;
        }
        // Without a stored SKU, the annual one is assumed.
        String sku = preferences.getString("sa_pro_subscription_sku", SubscriptionSkus.annualSkuId);
        start("action_restore_subscription", "bundle_restore_subscription",
                new RestoreSubscription(token, sku, BaseLoginFragment.getStoreName(), context.getPackageName()));
    }
}
