package com.google.android.gms.common.api;

import android.app.Activity;

/**
 * Stand-in for Play services' resolving callbacks (not served); the stand-in's statuses carry no
 * resolution, so a failure is always reported as unresolvable.
 */
public abstract class ResolvingResultCallbacks<R extends Result> implements ResultCallback<R> {

    protected ResolvingResultCallbacks(Activity activity, int requestCode) {
    }

    @Override
    public final void onResult(R result) {
        if (result.getStatus().isSuccess()) {
            onSuccess(result);
        } else {
            // A resolution is never tried first here, unlike Play services.
            onUnresolvableFailure(result.getStatus());
        }
    }

    public abstract void onSuccess(R result);

    public abstract void onUnresolvableFailure(Status status);
}
