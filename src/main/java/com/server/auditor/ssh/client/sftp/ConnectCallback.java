/*
 * Handles host-group events for one SFTP session in a two-pane tab adapter. A refresh or a query
 * change posts a UI-thread runnable that reloads the session's tab. A group selection is stored
 * and the tab strip is rebuilt. The adapter keeps separate selections for the current session and
 * the other one, and each path picks between them by comparing the session with the fragment's
 * currentSession.
 */
package com.server.auditor.ssh.client.sftp;

import com.server.auditor.ssh.client.interfaces.GroupSelection;
import com.server.auditor.ssh.client.interfaces.HostGroupListener;

class ConnectCallback implements HostGroupListener {

    final ConnectionBaseFragment.ConnectionTabsAdapter tabsAdapter;
    final SftpFragment session;

    ConnectCallback(ConnectionBaseFragment.ConnectionTabsAdapter tabsAdapter, SftpFragment session) {
        this.tabsAdapter = tabsAdapter;
        this.session = session;
    }

    @Override
    public void onRefresh() {
        // getActivity() is null once the fragment is detached, so the reload is skipped then.
        if (tabsAdapter.fragment.getActivity() != null) {
            tabsAdapter.fragment.getActivity().runOnUiThread(ConnectRunnable.create(this, session));
        }
    }

    @Override
    public void setGroupSelection(GroupSelection selection) {
        if (tabsAdapter.fragment.isAdded()) {
            if (session.equals(tabsAdapter.fragment.currentSession)) {
                tabsAdapter.currentSelection = selection.getSelection();
            } else {
                tabsAdapter.otherSelection = selection.getSelection();
            }

            session.setPresenter(selection);
            if (tabsAdapter.fragment.tabLayout != null) {
                // Re-linking the tab layout rebuilds its tabs, so the selected position is read
                // first and then restored without animation.
                int position = tabsAdapter.fragment.tabLayout.getSelectedTabPosition();
                tabsAdapter.fragment.tabLayout.setupWithViewPager(tabsAdapter.fragment.viewPager);
                tabsAdapter.fragment.viewPager.setCurrentItem(position, false);
            }
        }
    }

    @Override
    public void onQueryChanged(String query) {

        if (tabsAdapter.fragment.getActivity() != null) {
            // The query text itself is not used; the retry reload keeps any selection already
            // stored.
            tabsAdapter.fragment.getActivity().runOnUiThread(RetryConnectRunnable.create(this, session));
        }
    }

}
