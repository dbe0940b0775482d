/*
 * Runs sync and account requests on the service's background worker thread, one Intent at a time.
 * Each Intent carries an action string, a ResultReceiver and its arguments in the extras.
 * onHandleIntent copies the receiver, action and API key into fields and dispatches to one rest*
 * method. That method makes a blocking Retrofit call and stores the result in AppSession,
 * SharedPreferences or the local database adapters. It then replies with the HTTP status code and
 * a bundle tagged "bundle_action". Bulk sync handlers first send code 1000 as a start signal, and
 * any IOException from a handler is caught centrally and reported as code 0.
 */
package com.server.auditor.ssh.client.synchronization;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.encryption.BugReportingEncryptor;
import com.server.auditor.ssh.client.logging.DebugLog;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.CheckUserName;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoSpec;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceBase;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryApiModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryRemote;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeUsernameModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.RestoreSubscription;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserLoginModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserProfile;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserSubscription;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.RegistrationBadRequest;
import com.server.auditor.ssh.client.synchronization.api.request.DeviceChangeStatus;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;
import com.server.auditor.ssh.client.util.AppUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;

public class SyncIntentService extends IntentService {

    public static final String TAG = "Synchronization";
    private static final String sNameSyncIntentService = "SyncIntentService";
    /**
     * Receiver for the intent being handled, replaced on every onHandleIntent call; it is null
     * when the caller put none in the extras, which is why most handlers check it before replying.
     */
    private ResultReceiver mResultReceiver;
    /**
     * Key used to authenticate calls. It is only assigned when the incoming bundle contains
     * "bundle_api_key", so otherwise it keeps the value an earlier intent left in this service
     * instance, or null at first.
     */
    private ApiKey mApiKey;
    private SharedPreferences mSharedPreferences;
    /**
     * Action of the current intent; handlers echo it back as "bundle_action" so one receiver can
     * tell replies for different requests apart.
     */
    private String mAction;

    public enum MergeType {
        FirstMerge,
        DefaultMerge
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Opened once per service instance; holds the last-synced time the bulk handlers read and
        // the subscription, profile and widget values the handlers write.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        DebugLog.logInfo(TAG, "onCreate");
    }

    /**
     * The no-argument constructor is the one the platform uses to instantiate the service; the
     * name is passed to IntentService, which uses it for its worker thread.
     */
    public SyncIntentService() {
        super(sNameSyncIntentService);
    }

    public SyncIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.logInfo(TAG, "onHandleIntent");

        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        // Without extras there is no receiver to read either, so the request ends here and the
        // caller never gets a reply.
        if (bundle == null) {
            DebugLog.logError(TAG, "Bundle is null");
            return;
        }

        mResultReceiver = intent.getParcelableExtra("bundle_result_receiver");
        mAction = intent.getAction();

        // When the network is reported unavailable, nothing runs and no reply is sent, not even
        // code 0.
        if (AppUtils.isNetworkAvailable(this)) {
            if (bundle.containsKey("bundle_api_key")) {
                mApiKey = bundle.getParcelable("bundle_api_key");
            }

            //wrap failure into crashlytics
            try {
                // Login and relogin share one handler; an action matching none of these branches
                // falls through with no call and no reply.
                if (mAction.equals("action_login") || mAction.equals("action_relogin")) {
                    restLogin(bundle);
                } else if (mAction.equals("action_check_username")) {
                    restCheckUsername(bundle);
                } else if (mAction.equals("action_registration")) {
                    restRegistration(bundle);
                } else if (mAction.equals("action_get_user_profile")) {
                    // The subscription is fetched before the profile, and each sends its own
                    // reply, so the receiver gets two results, both tagged with
                    // "action_get_user_profile".
                    restGetSubscription();
                    restGetUserProfile(bundle);
                } else if (mAction.equals("action_activate_current_mobile_device") ||
                        mAction.equals("action_deactivate_current_mobile_device")) {
                    // The action string itself is passed on; restSendDevice derives the activation
                    // flag from it.
                    restSendDevice(mAction);
                } else if (mAction.equals("action_get_user_subscription_info")) {
                    restGetSubscription();
                } else if (mAction.equals("action_change_password")) {
                    restChangePassword(bundle);
                } else if (mAction.equals("action_reset_password")) {
                    restResetPassword(bundle);
                } else if (mAction.equals("action_get_bulk_with_last_synced")) {
                    restSendBulkGetWithLastSynced(bundle);
                } else if (mAction.equals("action_first_sync")) {
                    restStartFirstSync(bundle);
                } else if (mAction.equals("action_full_sync")) {
                    // A full sync goes straight to a bulk upload with isFullSync set to true.
                    restSendBulkPut(true, bundle);
                } else if (mAction.equals("action_reload_all_data")) {
                    restReloadAllData(bundle);
                } else if (mAction.equals("action_verify_email")) {
                    restVerifyEmail(bundle);
                } else if (mAction.equals("action_change_username")) {
                    restChangeUsername(bundle);
                } else if (mAction.equals("action_get_settings")) {
                    restGetSettings(bundle);
                } else if (mAction.equals("action_put_settings")) {
                    restPutSettings(bundle);
                } else if (mAction.equals("action_regenerate_crypto_specs")) {
                    restRegenerateCryptoSpecs(bundle);
                } else if (mAction.equals("action_restore_subscription")) {
                    restRestoreSubscription(bundle);
                } else if (mAction.equals("action_retrieve_all_history")) {
                    // Null limit and offset request the first history page; the handler fills both
                    // from the server's page data and then recurses.
                    startLoadingHistory(null, null, bundle);
                }
            } catch (IOException e) {
                // The caller still gets an answer: code 0, which no receiver takes for success or
                // for an HTTP status it handles. The IOException is logged only when the network
                // still looks available. Failures caused by losing connectivity mid-call are not
                // logged.
                if (mResultReceiver != null) {
                    bundle.putString("bundle_action", mAction);
                    mResultReceiver.send(0, bundle);
                }
                if (AppUtils.isNetworkAvailable(this)) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Copies the server profile into AppSession and preferences. Any code other than exactly 200,
     * including other 2xx codes, turns pro mode off. The pro mode held before the update is kept
     * so a change can be detected at the end.
     */
    private void handleUserProfile(int code, @NonNull UserProfile userProfile) {
        boolean isWidgetEnabled = AppSession.getInstance().isProMode();
        if (code != 200) {
            AppSession.getInstance().setProMode(false);
        } else {
            AppSession.getInstance().setProMode(userProfile.isProMode());
            AppSession.getInstance().setEmailVerified(userProfile.isEmailVerified());
        }
        // The widget flag follows the pro mode just set, while the two-factor flag is taken from
        // the profile whichever branch ran above.
        mSharedPreferences.edit()
                .putBoolean("is_widget_enabled", AppSession.getInstance().isProMode())
                .putBoolean("settings_two_factor_enabled",
                        userProfile.isTwoFactorAuth())
                .apply();
        // The user id is only written when the profile has one, so a missing id leaves any
        // previously stored id in place.
        if (userProfile.getUserId() != null) {
            mSharedPreferences.edit()
                    .putInt("user_id_key",
                            userProfile.getUserId())
                    .apply();
        }
        // pro mode changed: ask for the connections to be sent again
        if (isWidgetEnabled != AppSession.getInstance().isProMode()) {
            // A change of pro mode, in either direction, triggers a broadcast asking for the
            // connections to be sent again.
            Intent refreshServiceIntent = new Intent("action_send_connections");
            TermiusApplication.getInstance().sendBroadcast(refreshServiceIntent);
        }
    }

    /**
     * The request model arrives as a JSON string and is parsed with Gson. It is sent through the
     * client that does not serialize nulls, so null fields are left out of the request body. On
     * success the new ApiKey is put back into the bundle under "bundle_api_key", the same key this
     * service reads at the start of each intent.
     */
    private void restChangePassword(Bundle bundle) throws IOException {
        String changePasswordObjectInJson = bundle.getString("bundle_change_password_object");
        Gson gson = new Gson();
        ChangePasswordModel changePasswordModel = gson.fromJson(changePasswordObjectInJson, ChangePasswordModel.class);
        Call<ApiKey> changePasswordCallCall =
                RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(mApiKey)
                        .postUserChangePassword(changePasswordModel);

        Response<ApiKey> response = changePasswordCallCall.execute();
        if (mResultReceiver != null) {
            if (response.isSuccessful()) {
                bundle.putParcelable("bundle_api_key", response.body());
            } else {
                // The raw error text is passed through for the receiver to interpret;
                // ResponseBody.string() reads the body, which can be consumed only once.
                bundle.putString("bundle_error_body", response.errorBody().string());
            }

            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Sends the username change and replies with the status code plus an "is_successful" flag; on
     * failure the error body text is added as well.
     */
    private void restChangeUsername(Bundle bundle) throws IOException {
        ChangeUsernameModel changeUsernameModel = bundle.getParcelable("bundle_user_object");

        Call<Void> changePasswordCallCall =
                RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(mApiKey)
                        .postChangeUsername(changeUsernameModel);

        Response<Void> response = changePasswordCallCall.execute();

        if (mResultReceiver != null) {

            if (!response.isSuccessful()) {
                bundle.putString("bundle_error_body", response.errorBody().string());
            }

            bundle.putBoolean("is_successful", response.isSuccessful());
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Uses the unauthenticated interface. The CheckUserName result is added only for a 2xx
     * response with a body; otherwise the receiver gets just the status code.
     */
    private void restCheckUsername(Bundle bundle) throws IOException {
        String userName = bundle.getString("bundle_username");

        Call<CheckUserName> checkUserNameCall =
                RetrofitHelper.getRegularSyncRestInterface().checkUserName(userName);

        Response<CheckUserName> response = checkUserNameCall.execute();

        if (response.isSuccessful() && response.body() != null) {
            bundle.putParcelable("bundle_result", response.body());
        }

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Runs only while a user is logged in; when logged out, no request is made and no reply is
     * sent.
     */
    private void restGetSettings(Bundle bundle) throws IOException{
        if (AppSession.getInstance().isLoggedIn()){
            Call<SASettings> getSettingsCall =
                    RetrofitHelper.getAuthSyncRestInterface(mApiKey).getMobileSettings();
            Response<SASettings> response = getSettingsCall.execute();
            if (response.isSuccessful()) {
                // if connection present and response code succ then:
                response.body().apply(TermiusApplication.getInstance());
            }
            if (mResultReceiver != null) {
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(response.code(), bundle);
            }
        }
    }

    /**
     * Stores the three subscription strings on success. A failed response clears all three, so a
     * later read finds no value rather than an outdated one. The reply uses a fresh Bundle, so
     * unlike most handlers the request extras are not echoed back.
     */
    private void restGetSubscription() throws IOException {
        Call<UserSubscription> getUserSubscriptionCall =
                RetrofitHelper.getAuthSyncRestInterface(mApiKey).getUserSubscription();

        Response<UserSubscription> response = getUserSubscriptionCall.execute();
        if (response.isSuccessful() && response.body() != null) {
            UserSubscription subscription = response.body();
            if (subscription != null) {
                mSharedPreferences.edit()
                        .putString("SA_SUB_VALID", subscription.getmValidUntil())
                        .putString("SA_SERV_TIME", subscription.getmServerTime())
                        .putString("SA_UPD_AT_TIME", subscription.getmUpdateAt())
                        .apply();
            } else {
                mSharedPreferences.edit()
                        .remove("SA_SUB_VALID")
                        .remove("SA_SERV_TIME")
                        .remove("SA_UPD_AT_TIME")
                        .apply();
            }
        } else {
            mSharedPreferences.edit()
                    .remove("SA_SUB_VALID")
                    .remove("SA_SERV_TIME")
                    .remove("SA_UPD_AT_TIME")
                    .apply();
        }

        // When this runs as the first step of "action_get_user_profile", this is the first of that
        // action's two replies.
        if (mResultReceiver != null) {
            Bundle bundleResult = new Bundle();
            bundleResult.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundleResult);
        }
    }

    /**
     * handleUserProfile runs only for a 2xx response with a body, so its non-200 branch is reached
     * only for 2xx codes other than 200.
     */
    private void restGetUserProfile(Bundle bundle) throws IOException {
        Call<UserProfile> getUserSubscriptionCall =
                RetrofitHelper.getAuthSyncRestInterface(mApiKey).getUserProfile();
        Response<UserProfile> response = getUserSubscriptionCall.execute();
        if (response.isSuccessful() && response.body() != null) {
            UserProfile userProfile = response.body();
            handleUserProfile(response.code(), userProfile);
        }

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * The login model is stored under its fully qualified class name. The authenticated interface
     * is built from the model's push token rather than from mApiKey.
     */
    private void restLogin(Bundle bundle) throws IOException {
        UserLoginModel userObject = bundle.getParcelable("com.server.auditor.ssh.client.synchronization.api.models.user.UserLoginModel");

        Call<ApiKey> userLoginCall =
                RetrofitHelper.getAuthSyncRestInterface(userObject.getPushToken()).login(userObject);

        Response<ApiKey> response = userLoginCall.execute();

        // A failure, or a 2xx response without a body, takes the else branch and puts the error
        // body text into the bundle.
        if (response.isSuccessful() && response.body() != null) {
            bundle.putParcelable("bundle_api_key", response.body());
        } else {
            bundle.putString("bundle_error_body", response.errorBody().string());
        }

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Uploads the settings passed in the bundle; the reply carries only the status code.
     */
    private void restPutSettings(Bundle bundle) throws IOException {
        SASettings saSettings = bundle.getParcelable("bundle_sa_settings");

        Call<Void> putUserSAChangeCall =
                RetrofitHelper.getAuthSyncRestInterface(mApiKey).putSettings(saSettings);

        Response<Void> response = putUserSAChangeCall.execute();

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Asks the server for new crypto parameters and stores both base64 salts in AppSession through
     * its chained setters; a failed call leaves the current salts unchanged.
     */
    private void restRegenerateCryptoSpecs(Bundle bundle) throws IOException {
        Call<CryptoSpec> regenerateCryptoSpecsCall =
                RetrofitHelper.getAuthSyncRestInterface(mApiKey).getCryptoRegenerate();
        Response<CryptoSpec> response = regenerateCryptoSpecsCall.execute();
        if (response.isSuccessful() && response.body() != null) {
            CryptoSpec cryptoSpec = response.body();
            if (cryptoSpec != null) {
                AppSession.getInstance()
                        .setHMacSalt(cryptoSpec.getBase64HMacSalt())
                        .setSalt(cryptoSpec.getBase64Salt());
            }
        }

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Registration uses the unauthenticated interface. On failure, the error body is decoded with
     * the Retrofit instance's own converter into RegistrationBadRequest. The empty Annotation
     * array means no annotations are applied to the conversion, and a parsed error is returned
     * under "bundle_result".
     */
    private void restRegistration(Bundle bundle) throws IOException {
        User user = bundle.getParcelable("bundle_user_object");

        Call<Void> postUserCall = RetrofitHelper.getRegularSyncRestInterface().postUser(user);

        Response<Void> response = postUserCall.execute();

        if (!response.isSuccessful() && response.errorBody() != null) {
            Converter<ResponseBody, RegistrationBadRequest> converter =
                    RetrofitHelper.getRetrofit().responseBodyConverter(RegistrationBadRequest.class, new Annotation[0]);
            RegistrationBadRequest error = null;
            error = converter.convert(response.errorBody());
            if (error != null) {
                bundle.putParcelable("bundle_result", error);
            }
        }
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Clears the local tables and then runs a first sync. Every adapter is passed a null selection
     * except the SSH config table, which gets "local_config_id IS NULL", so only those rows are
     * targeted there.
     */
    private void restReloadAllData(Bundle bundle) throws IOException {
        final AppComponent component = AppComponent.getInstance();
        component.getHostDBAdapter().remove(null);
        component.getGroupDBAdapter().remove(null);
        component.getTagDBAdapter().remove(null);
        component.getTagHostDBAdapter().remove(null);
        component.getSshConfigDBAdapter().remove(String.format("%s IS NULL", "local_config_id"));
        component.getIdentityDBAdapter().remove(null);
        component.getSnippetDBAdapter().remove(null);
        component.getPFRulesDBAdapter().remove(null);
        component.getSshKeyDBAdapter().remove(null);
        component.getTelnetConfigDBAdapter().remove(null);
        component.getKnownHostsDBAdapter().remove(null);
        component.getHostDBAdapter().remove(null);
        // Sends the 1000 start signal and then downloads the full data set.
        restStartFirstSync(bundle);
    }

    /**
     * Requests a password reset through the unauthenticated interface and replies with the status
     * code.
     */
    private void restResetPassword(Bundle bundle) throws IOException {
        User user = bundle.getParcelable("bundle_user_object");

        Call<Void> postUserCall = RetrofitHelper.getRegularSyncRestInterface().postPasswordReset(user);

        Response<Void> response = postUserCall.execute();

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Posts the restore request through the client that leaves out null fields; the reply carries
     * only the status code.
     */
    private void restRestoreSubscription(Bundle bundle) throws IOException{
        RestoreSubscription restoreSubscription = bundle.getParcelable("bundle_restore_subscription");
        Call<Void> restoreSubscriptionCall =
                RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(mApiKey)
                        .postSubscription(restoreSubscription);

        Response<Void> response = restoreSubscriptionCall.execute();

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * The 1000 start signal is sent before anything else. If no last-synced time is stored, or no
     * API key is set, nothing further happens and the receiver gets only that signal.
     */
    private void restSendBulkGetWithLastSynced(Bundle bundle) throws IOException {
        mResultReceiver.send(1000, bundle);
        String lastSynced = mSharedPreferences.getString("Last Synced Time for bulk", "");
        if (!lastSynced.isEmpty()) {
            // The stored time uses a space between date and time, and the request needs the ISO
            // 8601 form with a T in that place.
            lastSynced = lastSynced.replace(" ", "T");
            if (mApiKey != null) {
                Call<BulkModelFullData> getBulkCall =
                        RetrofitHelper.getAuthSyncRestInterface(mApiKey).fullDataLastSynced(lastSynced);

                Response<BulkModelFullData> response = getBulkCall.execute();

                // The handler processes the downloaded bulk data and shares this service's
                // preferences.
                BulkResponseHandler handler = new BulkResponseHandler(mSharedPreferences);
                handler.handleBulkResponse(mAction, response, bundle);

                if (mResultReceiver != null) {
                    bundle.putString("bundle_action", mAction);
                    mResultReceiver.send(response.code(), bundle);
                }
            }
        }
    }

    /**
     * Does nothing, not even the start signal, unless a user is logged in and a previous sync time
     * is stored. The bulk model is built from the local database through BulkModelCreator, using
     * isFullSync and the last-synced time.
     */
    private void restSendBulkPut(boolean isFullSync, Bundle bundle) throws IOException {
        String lastSynced = mSharedPreferences.getString("Last Synced Time for bulk", "");
        if (AppSession.getInstance().isLoggedIn()) {
            if (!TextUtils.isEmpty(lastSynced)) {
                mResultReceiver.send(1000, bundle);
                AppComponent component = AppComponent.getInstance();
                BulkModel bulkModel = new BulkModelCreator().getBulkModel(isFullSync, component, lastSynced);

                Call<BulkModelFullData> postBulkCall = RetrofitHelper.getAuthSyncRestInterface(mApiKey).postFullBulk(bulkModel);

                Response<BulkModelFullData> response = postBulkCall.execute();

                BulkResponseHandler handler = new BulkResponseHandler(mSharedPreferences);
                handler.handleBulkResponse(mAction, response, bundle);

                if (mResultReceiver != null) {
                    bundle.putString("bundle_action", mAction);
                    mResultReceiver.send(response.code(), bundle);
                }
            }
        }
    }

    /**
     * Reports this device to the server. Device details come from MobileDeviceHelper and are
     * marked active, then sent as a PUT. If the PUT fails, the same data is POSTed to register the
     * device, and that result is only logged.
     */
    private void restSendDevice(String status) throws IOException {
        DeviceChangeStatus deviceChangeStatus = new DeviceChangeStatus(
                status.equals("action_activate_current_mobile_device")
        );

        SyncRestInterface syncRestInterface = RetrofitHelper.
                getAuthSyncRestInterface(mApiKey);
        MobileDeviceHelper mobileDeviceHelper =
                new MobileDeviceHelper();
        MobileDeviceBase mobileDeviceBase =
                new MobileDeviceBase();
        mobileDeviceBase.setToken(mobileDeviceHelper.getToken());
        mobileDeviceBase.setOsVersion(mobileDeviceHelper.getOsVersion());
        mobileDeviceBase.setMobileType(mobileDeviceHelper.getType());
        mobileDeviceBase.setActive(true);
        Call<Void> deviceActivationCall =
                syncRestInterface.putDeviceActivationStatus
                        (mobileDeviceBase);
        Response<Void> activationResponse = deviceActivationCall.execute();
        if (!activationResponse.isSuccessful()) {
            Call<MobileDevice> postMobileDeviceCall =
                    syncRestInterface.postMobileDevice(mobileDeviceBase);
            Response<MobileDevice> postResponse = postMobileDeviceCall.execute();
            DebugLog.logDebug("MobileDevice post", String.valueOf(postResponse.isSuccessful()));
        }

        // The reply carries the PUT's status code even when the POST fallback ran, so the receiver
        // can see a failure code although the device was registered.
        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_action", status);
            mResultReceiver.send(activationResponse.code(), bundle);
        }
    }

    /**
     * Signals the start with 1000, then downloads everything under the first-bulk action.
     */
    private void restStartFirstSync(Bundle bundle) throws IOException {
        mResultReceiver.send(1000, bundle);
        sendBulkGet("action_get_first_bulk", bundle);
    }

    private void restVerifyEmail(Bundle bundle) throws IOException {
        Call<Void> verifyEmailCall = RetrofitHelper.getAuthSyncRestInterface(mApiKey).getEmailConfirmation();
        Response<Void> response = verifyEmailCall.execute();

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Passing null as the last-synced value asks for the full data set. The reply code is the
     * value returned by the response handler rather than the raw HTTP code. The handler gets the
     * passed action, while the reply is tagged with mAction. Nothing runs when no user is logged
     * in.
     */
    private void sendBulkGet(String action, Bundle bundle) throws IOException {
        if (AppSession.getInstance().isLoggedIn()){
            Call<BulkModelFullData> getBulkCall =
                    RetrofitHelper.getAuthSyncRestInterface(mApiKey).fullDataLastSynced(null);

            Response<BulkModelFullData> response = getBulkCall.execute();

            BulkResponseHandler handler = new BulkResponseHandler(mSharedPreferences);
            int responseCode = handler.handleBulkResponse(action, response, bundle);

            if (mResultReceiver != null) {
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(responseCode, bundle);
            }
        }
    }

    /**
     * Downloads history page by page through recursion. Only the first call, with a null offset,
     * clears the local history table, so later pages add to it. Each remote entry is decrypted and
     * parsed as a JSON object; entries with an empty command are skipped, and only entries with
     * version_code 1 are stored.
     */
    private void startLoadingHistory(Integer limitCount, Integer offset, Bundle bundle) throws IOException{
        BugReportingEncryptor bugReportingEncryptor = new BugReportingEncryptor();
        if (mApiKey != null){
            Call<HistoryPageResponse> getHistoryPaginated =
                    RetrofitHelper.getAuthSyncRestInterface(mApiKey).getHistoryPaginated(limitCount, offset);
            Response<HistoryPageResponse> response = getHistoryPaginated.execute();

            if (response.isSuccessful()){
                if (offset == null) {
                    AppComponent.getInstance().getLastConnectionDBAdapter().remove(null);
                }
                HistoryPageResponse historyPageResponse = response.body();
                List<HistoryRemote> historyModelList = historyPageResponse.getObjects();

                JsonParser jsonParser = new JsonParser();
                Gson gson = new Gson();

                for (HistoryRemote historyRemote : historyModelList) {
                    String command = bugReportingEncryptor.decryptValue(historyRemote.getCommand());

                    JsonObject jsonObject = null;
                    if (TextUtils.isEmpty(command)) {
                        continue;
                    } else {
                        JsonElement elem = jsonParser.parse(command);
                        jsonObject = elem.getAsJsonObject();
                    }

                    LastConnectionDbModel model = null;
                    if (jsonObject.has("version_code")) {
                        JsonElement versionCode = jsonObject.get("version_code");
                        if (versionCode.getAsInt() == 1) {
                            HistoryApiModel historyApiModel = gson.fromJson(jsonObject, HistoryApiModel.class);
                            if (historyApiModel != null)
                                model = new LastConnectionDbModel(historyApiModel);
                        }
                    } else {
                        model = null;
                    }

                    if (model != null) {
                        // Stored entries get -1 as server id, status 1 and the id of the device
                        // reported by the server.
                        model.setIdOnServer(-1L);
                        model.setDeviceId(historyRemote.getDevice().getId());
                        model.setStatus(1);
                        AppComponent.getInstance().getLastConnectionDBAdapter().add(model);
                    }
                }

                // On the first call, limit and offset are taken from the server's page data, so
                // later calls request the same page size.
                if (limitCount == null){
                    limitCount = historyPageResponse.getPageModel().getLimit();
                }

                if (offset == null){
                    offset = historyPageResponse.getPageModel().getOffset();
                }

                int totalCount = historyPageResponse.getPageModel().getTotalCount();
                String next = historyPageResponse.getPageModel().getNext();

                // Fetches another page when the server gives a next link or more items remain.
                // Example: with limit 50 and a total of 120, offsets go 0, 50, 100, and at 100 the
                // sum 150 is not below 120, so the loop stops once next is null.
                if (next != null || limitCount + offset < totalCount){
                    offset = offset + limitCount;
                    startLoadingHistory(limitCount, offset, bundle);
                    System.out.println("histsync offset " + offset);
                    // Returning after the recursive call means only the deepest call reaches the
                    // reply below, so the receiver gets one result, with that call's status code.
                    return;
                } else System.out.println("histsync done");
            }
            // Reached after the last page or after a failed page; a failed page stops the paging
            // and reports its own code.
            if (mResultReceiver != null) {
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(response.code(), bundle);
            }
        }
    }
}
