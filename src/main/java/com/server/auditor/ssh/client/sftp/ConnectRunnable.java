/*
 * Reloads one SFTP session's tab on the UI thread after a refresh. It first hides the connection
 * progress and resets that session's stored group selection to the default.
 */
package com.server.auditor.ssh.client.sftp;

import com.server.auditor.ssh.client.interfaces.SftpDefaults;

final class ConnectRunnable implements Runnable {

    private final ConnectCallback callback;
    private final SftpFragment session;

    private ConnectRunnable(ConnectCallback callback, SftpFragment session) {
        this.callback = callback;
        this.session = session;
    }

    public static Runnable create(ConnectCallback callback, SftpFragment session) {
        return new ConnectRunnable(callback, session);
    }

    @Override
    public void run() {
        // The runnable runs some time after it was posted, so it checks that the fragment is still
        // attached before touching views.
        if (callback.tabsAdapter.fragment.isAdded()) {
            session.hideConnectionProgress();

            if (session.equals(callback.tabsAdapter.fragment.currentSession)) {
                // Unlike the retry runnable, any earlier selection is discarded here.
                callback.tabsAdapter.currentSelection = SftpDefaults.DEFAULT_GROUP_SELECTION;
                callback.tabsAdapter.loadTab(callback.tabsAdapter.currentSelection, session);
            } else {
                callback.tabsAdapter.otherSelection = SftpDefaults.DEFAULT_GROUP_SELECTION;
                callback.tabsAdapter.loadTab(callback.tabsAdapter.otherSelection, session);
            }
        }
    }
}
