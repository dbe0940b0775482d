/*
 * Receives changes to the search query, refresh requests and changes to the group selection for a
 * host list.
 */
package com.server.auditor.ssh.client.interfaces;

public interface HostGroupListener {
    void onQueryChanged(String query);
    void onRefresh();
    void setGroupSelection(GroupSelection selection);
}
