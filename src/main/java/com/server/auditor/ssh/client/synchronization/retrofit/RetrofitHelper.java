/*
 * Builds Retrofit clients for the sync API, each backed by an OkHttp client whose interceptor
 * copies every outgoing request and stamps it with device headers, plus an authorization or
 * push-token header depending on the factory used. Every public factory creates a new OkHttp
 * builder, adds its interceptor and ends in createRetrofitInterface or its null-omitting variant,
 * which apply 60-second read and connect timeouts and a Gson converter. The two variants differ
 * only in whether null fields are written into JSON bodies. The base URL comes from a system
 * property with a built-in default, and nothing is cached, so each call yields an independent
 * client.
 */
package com.server.auditor.ssh.client.synchronization.retrofit;

import com.google.gson.GsonBuilder;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper;
import com.server.auditor.ssh.client.util.EventBusHolder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {
    /**
     * Seconds; buildHttpClientTimeout applies it to both the read and the connect timeout.
     */
    private static final int TIMEOUT = 60;
    /**
     * Used with ApiKey.getAuthorization() by the two ApiKey-based factories, while
     * API_KEY_FORMAT_v3 prefixes the session key in getRestInterfacev3; for example a value of
     * "abc" becomes "ApiKey abc" or "Token abc".
     */
    private static final String API_KEY_FORMAT = "ApiKey %s";
    private static final String API_KEY_FORMAT_v3 = "Token %s";

    private static final String sAuthorizationHeader = "Authorization";
    private static final String sXDeviceTokenHeader = "X-SA-DEVICE-TOKEN";
    private static final String sXDevicePushToken = "X-SA-DEVICE-PUSH-TOKEN";
    private static final String sXDeviceOsVersion = "X-SA-DEVICE-OS-VERSION";
    private static final String sXDeviceType = "X-SA-DEVICE-TYPE";
    private static final String sXDeviceAppVersion = "X-SA-DEVICE-APP-VERSION";

    /**
     * Applies the timeouts first, then builds an interface whose Gson writes null fields as
     * explicit JSON nulls.
     */
    private static SyncRestInterface createRetrofitInterface(OkHttpClient.Builder clientBuilder) {
        OkHttpClient client = buildHttpClientTimeout(clientBuilder);
        return getRetrofitBuilder()
                .client(client)
                .build()
                .create(SyncRestInterface.class);
    }

    /**
     * Same steps as createRetrofitInterface, but its Gson leaves null fields out of serialized
     * bodies.
     */
    private static SyncRestInterface createRetrofitInterfaceWithoutSerializeNulls(OkHttpClient.Builder clientBuilder) {
        OkHttpClient client = buildHttpClientTimeout(clientBuilder);
        return getRetrofitBuilderWithoutSerializeNulls()
                .client(client)
                .build()
                .create(SyncRestInterface.class);
    }

    /**
     * The timeouts are set on the builder passed in, so any later build from that same builder
     * inherits them as well.
     */
    private static OkHttpClient buildHttpClientTimeout(OkHttpClient.Builder builder) {
        return builder
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    public static SyncRestInterface getRestInterfacev3() {
        // The session key is read once, here; the returned interface keeps sending this value even
        // if the session key changes later, so a new key needs a new call to this method.
        String ApiKey = String.format(API_KEY_FORMAT_v3, AppSession.getInstance().getApiKey().getKey());

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            // addHeader appends rather than replaces, so an Authorization header already on the
            // request would travel alongside this one.
            Request.Builder requestBuilder = original.newBuilder()
                    .addHeader(sAuthorizationHeader, ApiKey).method(original.method(),
                            original.body());

            addDeviceHeaders(requestBuilder);

            Request request = requestBuilder.build();
            // A refused token means the session has ended; whoever handles that is told.
            Response response = chain.proceed(request);
            if (response.code() == 401) {
                EventBusHolder.getEventBus().post(new UnauthorizedApiResponseEvent());
            }
            // The 401 response is still returned, so the caller sees the failure as well as the
            // posted event.
            return response;
        });
        addLoggingInterceptors(clientBuilder);

        return createRetrofitInterface(clientBuilder);
    }

    /**
     * Sends no Authorization header at all; only the device headers are added to each request.
     */
    public static SyncRestInterface getRegularSyncRestInterface() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        buildHttpClientTimeout(clientBuilder);
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder()
                    .method(original.method(), original.body());

            addDeviceHeaders(requestBuilder);

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        addLoggingInterceptors(clientBuilder);

        return createRetrofitInterface(clientBuilder);
    }

    public static SyncRestInterface getAuthSyncRestInterface(ApiKey apiKey) {
        // The formatted value is captured by the interceptor, so every request from this interface
        // carries the same header even if the ApiKey object changes afterwards.
        String ApiKey = String.format(API_KEY_FORMAT, apiKey.getAuthorization());
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder()
                    .addHeader(sAuthorizationHeader, ApiKey).method(original.method(),
                            original.body());

            addDeviceHeaders(requestBuilder);

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        addLoggingInterceptors(clientBuilder);

        return createRetrofitInterface(clientBuilder);
    }

    /**
     * Same headers as the ApiKey factory above; the only difference is that request bodies omit
     * null fields.
     */
    public static SyncRestInterface getAuthSyncRestInterfaceWithoutSerializeNulls(ApiKey apiKey) {
        String ApiKey = String.format(API_KEY_FORMAT, apiKey.getAuthorization());
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder()
                    .addHeader(sAuthorizationHeader, ApiKey).method(original.method(),
                            original.body());

            addDeviceHeaders(requestBuilder);

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        addLoggingInterceptors(clientBuilder);

        return createRetrofitInterfaceWithoutSerializeNulls(clientBuilder);
    }

    /**
     * Chosen over the ApiKey overload when the argument is a String; no Authorization header is
     * sent, and when fcmToken is null the push-token header is skipped so only device headers go
     * out.
     */
    public static SyncRestInterface getAuthSyncRestInterface(String fcmToken) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder();

            if(fcmToken != null) {
                requestBuilder.addHeader(sXDevicePushToken, fcmToken)
                .method(original.method(), original.body());
            }

            addDeviceHeaders(requestBuilder);

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        addLoggingInterceptors(clientBuilder);

        return createRetrofitInterfaceWithoutSerializeNulls(clientBuilder);
    }

    /**
     * No client is set, so Retrofit falls back to a default OkHttpClient: requests through this
     * instance get none of the headers, timeouts or 401 event set up above.
     */
    public static Retrofit getRetrofit() {
        return  getRetrofitBuilder().build();
    }

    private static Retrofit.Builder getRetrofitBuilderWithoutSerializeNulls() {
        GsonBuilder gsonHelper = new GsonBuilder();
        // Retrofit rejects a base URL that does not end in "/", so a value given through the
        // sync.base.url property must end with a slash too.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("sync.base.url", "https://api.sync-backend.example/"))
                .addConverterFactory(GsonConverterFactory.create(gsonHelper.create()));
    }

    private static Retrofit.Builder getRetrofitBuilder() {
        GsonBuilder gsonHelper = new GsonBuilder();
        // With serializeNulls a null field reaches the server as an explicit null instead of being
        // left out of the JSON.
        gsonHelper.serializeNulls();
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("sync.base.url", "https://api.sync-backend.example/"))
                .addConverterFactory(GsonConverterFactory.create(gsonHelper.create()));
    }

    private static void addLoggingInterceptors(OkHttpClient.Builder clientBuilder) {
        // No logging interceptors are added.
    }


    /**
     * Runs inside each interceptor, so the device values are fetched from a new MobileDeviceHelper
     * on every request; header() replaces any header of the same name, unlike the addHeader used
     * for Authorization.
     */
    private static void addDeviceHeaders(Request.Builder requestBuilder) {
        MobileDeviceHelper mobileDeviceHelper = new MobileDeviceHelper();
        requestBuilder
                .header(sXDeviceTokenHeader, mobileDeviceHelper.getToken())
                .header(sXDeviceOsVersion, mobileDeviceHelper.getOsVersion())
                .header(sXDeviceType, mobileDeviceHelper.getType())
                .header(sXDeviceAppVersion, mobileDeviceHelper.getAppVersion());
    }
}
