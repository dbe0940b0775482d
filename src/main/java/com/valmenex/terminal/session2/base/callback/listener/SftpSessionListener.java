package com.valmenex.terminal.session2.base.callback.listener;

/**
 * Life cycle of a session as the app sees it, called on the main thread: connected (onSuccess),
 * failed (onError), disconnected (onFinished), and done with its follow-up work such as metadata
 * (onStop).
 */
public interface SftpSessionListener {
    /**
     * SessionBase posts all four to the main looper.
     */
    void onSuccess();

    void onError(Exception e);

    void onFinished();

    void onStop();
}
