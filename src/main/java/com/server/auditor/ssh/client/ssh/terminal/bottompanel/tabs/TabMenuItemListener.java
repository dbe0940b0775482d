/*
 * Carries out the choice made in a tab's popup menu. Each listener is built for one tab and keeps
 * its index, session id and TerminalTab as they were when the menu opened. Positions 0 to 3 follow
 * the row order in TabMenuAdapter.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.tabs;

import com.valmenex.terminal.session2.TerminalSession;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.ssh.terminal.TerminalTab;

final class TabMenuItemListener implements TabMenuAdapter.ItemClickListener {

    private final TabsController tabs;
    private final int sessionId;
    private final TerminalTab terminalTab;
    private final int tabIndex;

    private TabMenuItemListener(TabsController tabs, int sessionId, TerminalTab terminalTab, int tabIndex) {
        this.tabs = tabs;
        this.sessionId = sessionId;
        this.terminalTab = terminalTab;
        this.tabIndex = tabIndex;
    }

    public static TabMenuAdapter.ItemClickListener create(TabsController tabs, int sessionId, TerminalTab terminalTab, int tabIndex) {
        return new TabMenuItemListener(tabs, sessionId, terminalTab, tabIndex);
    }

    @Override
    public void onMenuItemClick(int position) {
        // The popup is closed first in every case; when popupWindow is already null the click is
        // ignored.
        if (tabs.popupWindow != null) {
            tabs.popupWindow.dismiss();
            // Fetched before the switch, though only the color scheme case uses it.
            final TerminalSession sessionManager = SessionManager.getInstance().getTerminalSession(sessionId);


            switch (position) {
                case 0: //Duplicate connection
                    // The clone is launched as a new connection rather than reusing this tab's
                    // session.
                    Connection connection = terminalTab.getConnection().cloneConnection();
                    TerminalLauncher.connectWithoutCallback(tabs.context, connection);
                    break;
                case 1: //Change color
                    tabs.showColorSchemeDialog(sessionManager, tabIndex);
                    break;
                case 2: //Rename connection
                    tabs.showRenameDialog(tabIndex);
                    break;
                case 3: //Close session
                    // Closes the session by the id captured when the menu opened.
                    SessionManager.getInstance().closeTerminalSession(sessionId, true);
                    break;
            }
        }
    }
}
