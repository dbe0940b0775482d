package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' result callback (not served).
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
