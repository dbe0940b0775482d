package com.google.android.gms.common;

/**
 * Stand-in for Play services' connection result (not served); the stand-in client never fails to
 * connect, it never connects.
 */
public class ConnectionResult {
}
