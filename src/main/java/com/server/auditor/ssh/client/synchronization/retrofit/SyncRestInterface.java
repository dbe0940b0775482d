/*
 * Declares the sync API endpoints as Retrofit calls, and RetrofitHelper's factories turn it into
 * implementations whose requests gain device and auth headers and whose bodies are converted with
 * Gson. Each method only returns a Call: nothing is sent until the caller executes or enqueues it,
 * and each Call can run once. Methods typed Call<Void> discard any response body, so their success
 * can be judged only from the status code.
 */
package com.server.auditor.ssh.client.synchronization.retrofit;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.CheckUserName;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoSpec;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceBase;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkRequest;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkResponse;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthyToken;
import com.server.auditor.ssh.client.synchronization.api.models.user.CellPhoneModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeUsernameModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.RestoreSubscription;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserLoginModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserProfile;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserSubscription;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface SyncRestInterface {

    /**
     * Paths without a leading slash resolve under the base URL's path, while those starting with
     * "/" (login, 2fa, subscription, history) resolve from the host root; the two differ only if
     * the base URL has a path of its own.
     */
    @POST("api/v2/user/")
    Call<Void> postUser(@Body User user);

    /**
     * The response body is decoded as an ApiKey, as with login, so the caller gets fresh
     * credentials back from a password change.
     */
    @POST("api/v3/user/password/")
    Call<ApiKey> postUserChangePassword(@Body ChangePasswordModel changePasswordModel);

    @POST("api/v3/password/reset/")
    Call<Void> postPasswordReset(@Body User user);

    @GET("api/v2/account/email/confirm/")
    Call<Void> getEmailConfirmation();

    @POST("/api/v3/login/")
    Call<ApiKey> login(@Body UserLoginModel userLoginModel);

    @POST("api/v3/terminal/bulk/")
    Call<BulkModelFullData> postFullBulk(@Body BulkModel bulkModel);

    /**
     * The string is sent unchanged as last_synced__gte, so its format must be one the server
     * parses; the reply type is the same as postFullBulk's.
     */
    @GET("api/v3/terminal/bulk/")
    Call<BulkModelFullData> fullDataLastSynced(@Query("last_synced__gte") String timestamp);

    /**
     * Despite its name, the parameter is sent as the username query value.
     */
    @GET("api/v3/username/check/")
    Call<CheckUserName> checkUserName(@Query("username") String timestamp);

    @POST("api/v3/username/change/")
    Call<Void> postChangeUsername(@Body ChangeUsernameModel changeUsernameModel);

    @POST("api/v3/device/")
    Call<MobileDevice> postMobileDevice(@Body MobileDeviceBase mobileDeviceBase);

    @GET("api/v3/account/profile/")
    Call<UserProfile> getUserProfile();

    /**
     * Takes the same MobileDeviceBase body type as postMobileDevice, but as a PUT to the current
     * device.
     */
    @PUT("api/v3/device/current/")
    Call<Void> putDeviceActivationStatus(@Body MobileDeviceBase mobileDeviceBase);

    @GET("api/v3/setting/mobile/")
    Call<SASettings> getMobileSettings();

    /**
     * Sends the same SASettings type that getMobileSettings decodes, so a fetched object can be
     * edited and put back.
     */
    @PUT("api/v3/setting/mobile/")
    Call<Void> putSettings(@Body SASettings SASettings);

    @POST("/api/v3/2fa/register/")
    Call<Void> register2fa(@Body CellPhoneModel cellPhoneModel);

    @POST("/api/v3/2fa/enable/")
    Call<Void> enable2fa(@Body AuthyToken token);

    @POST("/api/v3/2fa/disable/")
    Call<Void> disable2fa(@Body AuthyToken token);

    @GET("api/v2/subscription/")
    Call<UserSubscription> getUserSubscription();

    @GET("api/v3/crypto/regenerate/")
    Call<CryptoSpec> getCryptoRegenerate();

    @POST("/api/v3/subscription/")
    Call<Void> postSubscription(@Body RestoreSubscription restoreSubscriptionModel);

    @GET("/api/v3/terminal/history/")
    Call<HistoryPageResponse> getHistoryPaginated(@Query("limit") Integer limit, @Query("offset") Integer offset);

    @POST("/api/v3/terminal/history/bulk/")
    Call<HistoryBulkResponse> postMultipleHistoryBulk(@Body HistoryBulkRequest request);

    /**
     * Takes no arguments and sends no body; the whole history is cleared by the path alone.
     */
    @DELETE("/api/v3/terminal/history/bulk/clear/")
    Call<Void> deleteAllHistory();
}
