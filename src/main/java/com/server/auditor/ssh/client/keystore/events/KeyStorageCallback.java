/*
 * Callbacks for a key storage operation: start, error with title and message, finish and
 * cancellation.
 */
package com.server.auditor.ssh.client.keystore.events;

public interface KeyStorageCallback {
    void onStarted();
    void onError(String title, String errorMessage);
    void onFinished();
    void onCancelled();
}
