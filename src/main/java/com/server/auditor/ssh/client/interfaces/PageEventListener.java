package com.server.auditor.ssh.client.interfaces;

/**
 * Item events of a list screen: an item opened by position, and the edit and delete actions on the
 * selected items.
 */
public interface PageEventListener {
    /**
     * Position of the item in the list.
     */
    void onPageSelected(int position);

    void deleteSelected();

    /**
     * Screens without an edit action keep this.
     */
    default void editSelected() {
    }
}
