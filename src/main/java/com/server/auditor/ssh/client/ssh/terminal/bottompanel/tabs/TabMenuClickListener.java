/*
 * Click handler for the menu icon on the selected tab; it toggles a modal ListPopupWindow anchored
 * to that icon. The popup lives in the controller's shared popupWindow field, which
 * TabMenuItemListener and PopupDismissListener also read and clear, so only one menu exists at a
 * time.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.tabs;

import android.support.v7.widget.ListPopupWindow;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.TerminalTab;
import com.server.auditor.ssh.client.util.EventBusHolder;

final class TabMenuClickListener implements View.OnClickListener {

    private final TabsController tabs;
    private final int tabIndex;
    private final View anchor;

    private TabMenuClickListener(TabsController tabs, int tabIndex, View anchor) {
        this.tabs = tabs;
        this.tabIndex = tabIndex;
        this.anchor = anchor;
    }

    static public View.OnClickListener create(TabsController tabs, int index, View view) {
        return new TabMenuClickListener(tabs, index, view);
    }

    @Override
    public void onClick(View v) {
        // Stops the strip from fading out while the menu is in use.
        tabs.cancelPendingHide();
        EventBusHolder.getEventBus().post(tabs.new TabsEvent());

        TerminalTab terminalTab = tabs.terminalTabs.getTab(tabIndex);
        // When no tab exists at tabIndex, nothing opens.
        if (terminalTab != null) {
            final int sessionId = terminalTab.getSessionId();
            // A second tap while the menu is showing closes it instead of stacking another popup.
            if (tabs.popupWindow != null && tabs.popupWindow.isShowing()) {
                tabs.popupWindow.dismiss();
            } else {
                tabs.popupWindow = new ListPopupWindow(tabs.context);
                tabs.popupWindow.setModal(true);
                TabMenuAdapter menuAdapter = new TabMenuAdapter(tabs.context, tabs.colorTheme,
                        TabMenuItemListener.create(tabs, sessionId, terminalTab, tabIndex));
                tabs.popupWindow.setAnchorView(anchor);
                tabs.popupWindow.setContentWidth((int) tabs.context.getResources().getDimension(R.dimen.tab_context_menu_width));
                tabs.popupWindow.setAdapter(menuAdapter);
                // This listener resets popupWindow to null however the menu closes.
                tabs.popupWindow.setOnDismissListener(PopupDismissListener.create(tabs));
                tabs.popupWindow.show();
            }
        }
    }
}
