/*
 * Thin wrappers over Android's Log that write a message or exception at each level only when
 * debugOutput is true. It starts false, so calls are dropped unless that flag is changed.
 */
package com.server.auditor.ssh.client.logging;

import android.util.Log;

public class DebugLog {
    public static boolean logEnabled = true;
    private static boolean debugOutput = false;

    public static void logException(String tag, Exception e) {
        if (debugOutput){
            // Exceptions are logged at warning level together with their stack trace.
            Log.w(tag, e);
        }
    }

    public static void logError(String tag, String msg) {
        if (debugOutput){
            Log.e(tag, msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (debugOutput){
            Log.w(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (debugOutput){
            Log.i(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (debugOutput){
            Log.d(tag, msg);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (debugOutput){
            Log.v(tag, msg);
        }
    }
}
