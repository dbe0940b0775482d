/*
 * Runs when the tab menu popup closes; it restores the strip's show or hide behavior and releases
 * the popup.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.tabs;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {

    private final TabsController tabs;

    private PopupDismissListener(TabsController tabs) {
        this.tabs = tabs;
    }

    static public PopupWindow.OnDismissListener create(TabsController tabs) {
        return new PopupDismissListener(tabs);
    }

    @Override
    public void onDismiss() {
        // Opening the menu cancelled any pending hide, so visibility is re-evaluated here.
        tabs.updateVisibility(tabs.keyboardShown);
        tabs.popupWindow.setAdapter(null);
        tabs.popupWindow.setOnDismissListener(null);
        // With the field null, the next menu tap builds a fresh popup.
        tabs.popupWindow = null;
    }
}
