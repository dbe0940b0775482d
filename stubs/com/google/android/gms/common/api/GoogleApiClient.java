package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Play services' API client (not served): there is no Play services to connect to,
 * so it never connects.
 */
public class GoogleApiClient {

    public boolean isConnected() {
        return false;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        /**
         * The callbacks, listener and APIs given to the builder are dropped, so none is ever
         * called. A real client reports to one of them once it tries to connect.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
