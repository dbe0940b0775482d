package com.google.android.gms.common.api;

/**
 * Stand-in for a Play services API token (not served).
 */
public final class Api {
}
