package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' call result (not served).
 */
public interface Result {
    Status getStatus();
}
