/*
 * Interface through which the terminal library reports errors and named events. Implementers
 * supply the three log methods. Every default method only forwards its arguments to one of them,
 * so each overload shares one logging path.
 */
package com.valmenex.terminal.errors;

/**
 * Receives the errors and events that the terminal library reports.
 */
public interface ErrorListener {
    void logEvent(String action, String label);

    void logException(Throwable e);

    void logException(Throwable e, String action);

    /**
     * Each default below adds nothing of its own: the Throwable-only forms call logException(e),
     * the forms with an action call logException(e, action), and report(action, label) calls
     * logEvent.
     */
    default void report(Throwable e) {
        logException(e);
    }

    default void report(Throwable e, String action) {
        logException(e, action);
    }

    default void report(String action, String label) {
        logEvent(action, label);
    }

    default void reportError(Throwable e) {
        logException(e);
    }

    default void reportError(Throwable e, String action) {
        logException(e, action);
    }

    default void reportException(Throwable e) {
        logException(e);
    }

    default void onException(Throwable e) {
        logException(e);
    }
}
