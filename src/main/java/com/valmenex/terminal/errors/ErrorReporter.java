/*
 * Holds one process-wide error listener. getInstance hands out the stored reporter, or a fresh
 * logcat-and-stack-trace reporter when none is stored, and initialize stores a reporter that wraps
 * the caller's listener.
 */
package com.valmenex.terminal.errors;

import android.util.Log;

public class ErrorReporter {
    private static ErrorReporter instance;
    private ErrorListener listener;
    /**
     * Static, so it reflects the last reporter built anywhere: true after a default one and false
     * after one with a caller's listener.
     */
    private static boolean defaultMode = false;

    private ErrorReporter() {
        listener = new ErrorListener() {
            @Override
            public void logEvent(String action, String label) {
                Log.e("Exception", String.format("Action = %s; Label = %s;", action, label));
            }

            @Override
            public void logException(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void logException(Throwable e, String action) {
                e.printStackTrace();
            }
        };
        defaultMode = true;
    }

    private ErrorReporter(ErrorListener listener) {
        this.listener = listener;
        defaultMode = false;
    }

    // Until initialize() is called, a logging-only reporter is handed out.
    public static ErrorReporter getInstance() {
        // The default reporter built here is not stored, so each call made before initialize
        // creates a new one.
        return instance != null ? instance : new ErrorReporter();
    }

    public static ErrorReporter initialize(ErrorListener listener) {
        // Once a caller's reporter is stored, getInstance no longer builds defaults, so later
        // calls return it and ignore their listener argument.
        if (instance == null || defaultMode) {
            instance = new ErrorReporter(listener);
        }
        return instance;
    }

    public ErrorListener getListener() {
        return listener;
    }
}
