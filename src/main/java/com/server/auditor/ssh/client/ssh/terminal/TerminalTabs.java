package com.server.auditor.ssh.client.ssh.terminal;

/**
 * The tabs of the terminal screen, read from the pages of its terminal adapter.
 */
public class TerminalTabs {
    private final TerminalAdapter adapter;

    public TerminalTabs(TerminalAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Null when the page at index is not instantiated or has no connection yet.
     */
    public TerminalTab getTab(int index) {
        TerminalFragment fragment = adapter.getFragmentAt(index);
        // A page whose connection is not set yet gives no tab, so callers must check for null
        // before reading the session id.
        if (fragment == null || fragment.getConnection() == null) {
            return null;
        }
        // A new tab is built on every call, so two calls for one page give different objects.
        return new TerminalTab(fragment.getSessionId(), fragment.getConnection(), fragment.getTerminalView());
    }

    public String getTitle(int index) {
        // The page title must not be null here.
        return adapter.getPageTitle(index).toString();
    }
}
