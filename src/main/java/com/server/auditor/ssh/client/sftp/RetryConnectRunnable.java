/*
 * Reloads one SFTP session's tab on the UI thread after a query change. It hides the connection
 * progress but keeps the group selection already stored for that session.
 */
package com.server.auditor.ssh.client.sftp;

import com.server.auditor.ssh.client.interfaces.SftpDefaults;

final class RetryConnectRunnable implements Runnable {

    private final ConnectCallback callback;
    private final SftpFragment session;

    private RetryConnectRunnable(ConnectCallback callback, SftpFragment session) {
        this.callback = callback;
        this.session = session;
    }

    public static Runnable create(ConnectCallback callback, SftpFragment session) {
        return new RetryConnectRunnable(callback, session);
    }

    @Override
    public void run() {
        // Posted work may run after the fragment is detached, so nothing is done unless it is
        // still added.
        if (callback.tabsAdapter.fragment.isAdded()) {
            session.hideConnectionProgress();

            if (session.equals(callback.tabsAdapter.fragment.currentSession)) {
                // Only a missing selection falls back to the default; for example, a selection
                // stored earlier by setGroupSelection is reused as it is.
                if (callback.tabsAdapter.currentSelection == null) {
                    callback.tabsAdapter.currentSelection = SftpDefaults.DEFAULT_GROUP_SELECTION;
                }
                callback.tabsAdapter.loadTab(callback.tabsAdapter.currentSelection, session);
            } else {
                if (callback.tabsAdapter.otherSelection == null) {
                    callback.tabsAdapter.otherSelection = SftpDefaults.DEFAULT_GROUP_SELECTION;
                }
                callback.tabsAdapter.loadTab(callback.tabsAdapter.otherSelection, session);
            }
        }
    }
}
