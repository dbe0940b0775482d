/*
 * Syncs connection history with the server as an IntentService. Each intent runs only with a
 * network and sync enabled. It then clears the server history, sends pending local history, or by
 * default sends pending records when the error backoff allows, loads one server page into the
 * cache and posts whether more pages follow. Sending encrypts each local record as JSON and posts
 * it with locally deleted remote ids, removing both on success. Failures are counted in
 * SharedPreferences, and that count delays later default sends.
 */
package com.server.auditor.ssh.client.synchronization;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.encryption.BugReportingEncryptor;
import com.server.auditor.ssh.client.fragments.history.HistoryRefreshEvent;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.util.DateTimeUtils;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryApiModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBaseModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkRequest;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkResponse;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryRemote;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class HistorySyncService extends IntentService {

    /**
     * Used when the intent lacks the history_limit or history_offset extra. Offset 0 also marks
     * the first page, the only load that resets the cache.
     */
    public static final int DEFAULT_LIMIT = 100;
    public static final int DEFAULT_OFFSET = 0;
    public static final String HISTORY_LIMIT = "history_limit";
    public static final String HISTORY_OFFSET = "history_offset";
    public static final String HISTORY_SEND_ACTION = "history_send_action";
    public static final String HISTORY_CLEAR_ACTION = "history_clear_action";
    public static final String TAG_SYNC = "History Sync";
    public static final String API_MODEL_VERSION_CODE = "version_code";
    public static final String LAST_HISTORY_SEND_NETWORK_ERROR = "last_history_send_error";
    public static final String LAST_HISTORY_SEND_NETWORK_ERROR_TIME = "last_history_send_error_time";
    public static final String LAST_HISTORY_SEND_NETWORK_ERRORS_COUNT = "last_history_send_errors_count";
    /**
     * The send loop breaks only once its count exceeds this value, so one request carries up to 51
     * records. For example, 80 pending records go as 51 now and 29 in the follow-up send.
     */
    public static final int HISTORY_SEND_MAX_COUNT = 50;
    /**
     * Backoff grows by 60 000 ms per recorded send error, and MAX_TIMEOUT caps it at 300 000 ms.
     */
    public static final long TIMEOUT = 60 * 1000;
    public static final long MAX_TIMEOUT = TIMEOUT * 5;
    private static final String sNameSyncIntentService = "HistorySyncService";
    private static final Gson sGson = new Gson();
    private static final JsonParser sJsonParser = new JsonParser();
    private static final BugReportingEncryptor sRemoteCryptor = new BugReportingEncryptor();
    /**
     * Both adapters are fetched from AppComponent during class initialization, so AppComponent
     * must be ready before this class is first used. The cache adapter receives entries loaded
     * from the server. The other adapter holds local records that are sent and then removed.
     */
    private static final LastConnectionCacheDBAdapter sLastConnectionCacheDBAdapter = AppComponent.getInstance().getLastConnectionCacheDBAdapter();
    private static final LastConnectionDBAdapter sLastConnectionDbAdapter = AppComponent.getInstance().getLastConnectionDBAdapter();

    public HistorySyncService() {
        super(sNameSyncIntentService);
    }

    public HistorySyncService(String name) {
        super(name);
    }

    /**
     * With no recorded error a send is always allowed. Otherwise the time since the last error
     * must exceed errorCount × 60 000 ms, up to 300 000 ms. With 2 errors the wait is more than
     * 120 000 ms; with 7 errors, 420 000 ms is capped to 300 000 ms.
     */
    private boolean checkLastHistorySendWithoutErrors() {
        SharedPreferences sharedPreferences = AppComponent.getInstance().getPreferences();
        int errorCount = sharedPreferences.getInt(LAST_HISTORY_SEND_NETWORK_ERRORS_COUNT, 0);
        long currentTime = System.currentTimeMillis();
        boolean isAllowSendHistory = true;
        if (errorCount > 0) {
            long errorTime = sharedPreferences.getLong(LAST_HISTORY_SEND_NETWORK_ERROR_TIME, 0);
            isAllowSendHistory = (currentTime - errorTime) > (errorCount * TIMEOUT <= MAX_TIMEOUT ? errorCount * TIMEOUT : MAX_TIMEOUT);
        }

        return isAllowSendHistory;
    }

    /**
     * Called only after a successful send, so the next default send is not delayed.
     */
    private void clearHistorySendError(SharedPreferences sharedPreferences) {
        sharedPreferences
                .edit()
                .remove(LAST_HISTORY_SEND_NETWORK_ERROR)
                .remove(LAST_HISTORY_SEND_NETWORK_ERROR_TIME)
                .remove(LAST_HISTORY_SEND_NETWORK_ERRORS_COUNT)
                .apply();
    }

    /**
     * Adds one server entry to the cache. It skips the entry when the decrypted command is empty,
     * lacks version_code, or has a version other than 1. It also skips it when either adapter
     * already holds its remote id, which keeps repeated page loads from adding duplicates. Added
     * entries get the server id, the device id and status 0.
     */
    private void parseRemoteHistoryModel(HistoryRemote historyRemote) {
        long remoteId = historyRemote.getId().intValue();
        String encryptedCommand = historyRemote.getCommand();
        String command = sRemoteCryptor.decryptString(encryptedCommand);
        if (TextUtils.isEmpty(command)) {
            return;
        }

        // The decrypted command must be a JSON object. The whole object, version_code included, is
        // then mapped onto HistoryApiModel.
        JsonObject jsonObject = sJsonParser.parse(command).getAsJsonObject();
        if(!jsonObject.has(API_MODEL_VERSION_CODE)) {
            return;
        }

        int versionCode = jsonObject.get(API_MODEL_VERSION_CODE).getAsInt();
        LastConnectionDbModel localModel = null;
        if (versionCode == 1) {
            HistoryApiModel historyApiModel = sGson.fromJson(jsonObject, HistoryApiModel.class);
            localModel = (historyApiModel != null &&
                            sLastConnectionCacheDBAdapter.getItemByRemoteId(remoteId) == null &&
                            sLastConnectionDbAdapter.getItemByRemoteId(remoteId) == null) ?
                    new LastConnectionDbModel(historyApiModel) :
                    null;
        }

        if (localModel != null) {
            localModel.setIdOnServer(remoteId);
            localModel.setDeviceId(historyRemote.getDevice().getId());
            localModel.setStatus(0);
            sLastConnectionCacheDBAdapter.add(localModel);
        }
    }

    /**
     * Logs the failure with its code and request, then stores the raw response text, the current
     * time and the incremented count. The count grows only here and is reset only by
     * clearHistorySendError. For example, a third consecutive failure sets the count to 3, so
     * default sends then wait more than 180 000 ms.
     */
    private void saveHistorySendError(SharedPreferences sharedPreferences, Call<HistoryBulkResponse> call, Response<HistoryBulkResponse> response) {
        Crashlytics.logException(new HistorySendException("code " + response.code() + "; " + call.request().toString()));
        int errorCount = sharedPreferences.getInt(LAST_HISTORY_SEND_NETWORK_ERRORS_COUNT, 0);
        sharedPreferences
                .edit()
                .putString(LAST_HISTORY_SEND_NETWORK_ERROR, response.raw().toString())
                .putLong(LAST_HISTORY_SEND_NETWORK_ERROR_TIME, System.currentTimeMillis())
                .putInt(LAST_HISTORY_SEND_NETWORK_ERRORS_COUNT, ++errorCount)
                .apply();
    }

    /**
     * Returns whether the fetched page links to a next one. False also comes back with no API key
     * or an unsuccessful response, and then the cache is left as it was. Only a successful first
     * page (offset 0) calls remove(null) on the cache, before its entries are added, so later
     * pages add to what earlier ones left.
     */
    private boolean startLoadingHistory(int limit, int offset) throws IOException {
        boolean hasNext = false;
        ApiKey apiKey = AppSession.getInstance().getApiKey();
        if (apiKey != null) {
            SyncRestInterface syncRestInterface = RetrofitHelper.getAuthSyncRestInterface(apiKey);

            Call<HistoryPageResponse> pageResponse = syncRestInterface.getHistoryPaginated(limit, offset);
            Response<HistoryPageResponse> historyPageResponse = pageResponse.execute();
            if (historyPageResponse.isSuccessful()) {
                if (offset == DEFAULT_OFFSET) {
                    sLastConnectionCacheDBAdapter.remove(null);
                }

                HistoryPageResponse historyData = historyPageResponse.body();
                for (HistoryRemote historyRemote : historyData.getObjects()) {
                    parseRemoteHistoryModel(historyRemote);
                }

                hasNext = historyData.getPageModel().getNext() != null;
            }
        }

        return hasNext;
    }

    /**
     * countBefore is taken before any action, so the follow-up check can tell whether this run
     * removed local records. The explicit send action ignores the backoff; only the default path
     * waits on it. Only the default path loads history and posts a refresh event when nothing
     * throws.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (AppUtils.isNetworkAvailable(this)) {
            if (!AppSession.getInstance().isSyncEnabled()) {
                return;
            }

            int limit = intent.getIntExtra(HISTORY_LIMIT, DEFAULT_LIMIT);
            int offset = intent.getIntExtra(HISTORY_OFFSET, DEFAULT_OFFSET);

            try {
                LastConnectionDBAdapter adapter = AppComponent.getInstance().getLastConnectionDBAdapter();
                int countBefore = adapter.getItemCount(null);
                if (HISTORY_CLEAR_ACTION.equals(intent.getAction())) {
                    startHistoryClear();
                } else if (HISTORY_SEND_ACTION.equals(intent.getAction())) {
                    if (adapter.getItemCount(null) > 0) {
                        startHistorySendSync();
                    }
                } else {
                    if (adapter.getItemCount(null) > 0 && checkLastHistorySendWithoutErrors()) {
                        startHistorySendSync();
                    }

                    boolean hasNext = startLoadingHistory(limit, offset);
                    EventBusHolder.getEventBus().post(new HistoryRefreshEvent(hasNext));
                }

                // If local items remain after a send that removed some, for example because the
                // send was capped, another send is queued; a failed or empty send queues nothing.
                int countAfter = adapter.getItemCount(null);
                if (countAfter > 0 && countAfter < countBefore) {
                    Intent sendIntent = new Intent(this, HistorySyncService.class);
                    sendIntent.setAction(HISTORY_SEND_ACTION);
                    startService(sendIntent);
                }
            } catch (IOException e) {
                // The history list still hears that the load ended, with no further page. IO
                // errors are reported only when the network still looks available, so losing
                // connectivity part way through is not logged.
                EventBusHolder.getEventBus().post(new HistoryRefreshEvent(false));
                if (AppUtils.isNetworkAvailable(this)) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Clears the account's history on the server; the cached server entries go once it has.
     */
    private void startHistoryClear() throws IOException {
        ApiKey apiKey = AppSession.getInstance().getApiKey();
        if (apiKey != null && RetrofitHelper.getAuthSyncRestInterface(apiKey).deleteAllHistory().execute().isSuccessful()) {
            sLastConnectionCacheDBAdapter.remove(null);
        }
    }

    /**
     * Builds one request from up to 51 not-deleted local records plus the remote ids of deleted
     * ones. It returns without a network call when both are empty, or at once when there is no API
     * key. On success both sets are removed locally and the error state is cleared. On failure
     * nothing is removed and the error is recorded, so the same records go again later.
     */
    public void startHistorySendSync() throws IOException {
        ApiKey apiKey = AppSession.getInstance().getApiKey();
        if (apiKey == null) {
            return;
        }

        SyncRestInterface syncRestInterface = RetrofitHelper.getAuthSyncRestInterface(apiKey);
        List<LastConnectionDbModel> lastConnectionsForSend = sLastConnectionDbAdapter.getItemListWhichNotDeleted();
        List<HistoryBaseModel> historyBaseModels = new ArrayList<>(lastConnectionsForSend.size());
        int current_count = 0;
        for (LastConnectionDbModel model : lastConnectionsForSend) {
            if (current_count > HISTORY_SEND_MAX_COUNT) {
                break;
            }

            HistoryApiModel historyApiModel = new HistoryApiModel(model);

            // The creation time is sent as yyyy-MM-dd'T'HH:mm:ss in the device's default time
            // zone, with no zone suffix.
            Date startDate = DateTimeUtils.parseTimestamp(model.getCreatedAt());
            SimpleDateFormat createdAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            String createdAtTime = createdAt.format(startDate);

            // Uses the shared sRemoteCryptor, the same instance parseRemoteHistoryModel decrypts
            // with.
            String command = new Gson().toJson(historyApiModel);
            String encryptedCommand = sRemoteCryptor.encryptString(command);
            // The local id, cast to int, travels with each entry so the success path removes
            // exactly the records that were sent.
            historyBaseModels.add(new HistoryBaseModel((int) model.getId(), createdAtTime, encryptedCommand));
            ++current_count;
        }

        List<Long> idListForRemove = sLastConnectionDbAdapter.getDeletedRemoteId();
        SharedPreferences sharedPreferences = AppComponent.getInstance().getPreferences();
        if (historyBaseModels.size() <= 0 && idListForRemove.size() <= 0) {
            return;
        }

        Call<HistoryBulkResponse> call = syncRestInterface.postMultipleHistoryBulk(new HistoryBulkRequest(historyBaseModels, idListForRemove));
        Response<HistoryBulkResponse> response = call.execute();
        if (response.isSuccessful()) {
            // Only this batch is removed, so records beyond the cap remain. That is what lets
            // onHandleIntent queue a follow-up send.
            for (Long id : idListForRemove) {
                sLastConnectionDbAdapter.removeItemByRemoteId(id);
            }
            for (HistoryBaseModel historyBaseModel : historyBaseModels) {
                sLastConnectionDbAdapter.removeItemByLocalId(historyBaseModel.getLocalId());
            }

            clearHistorySendError(sharedPreferences);
        } else {
            saveHistorySendError(sharedPreferences, call, response);
        }
    }

    /**
     * Carries the failed send's code and request text to Crashlytics; it is only created for
     * logging in saveHistorySendError and is never thrown.
     */
    class HistorySendException extends Exception {
        HistorySendException(String message) {
            super(message);
        }
    }
}
