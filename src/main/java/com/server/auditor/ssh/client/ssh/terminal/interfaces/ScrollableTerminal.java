package com.server.auditor.ssh.client.ssh.terminal.interfaces;

/**
 * A page of the terminal screen's side pager (quick connect, SFTP). The terminal asks the shown
 * page whether it takes a horizontal swipe, passes it hardware keys, and tells it when it is shown,
 * hidden, or when the terminal gets back the focus.
 */
public interface ScrollableTerminal {
    /**
     * This returns a string resource id, not the title text.
     */
    int getTitleResId();

    boolean onKeyAction(int keyCode);

    void onPageShown();

    void onPageHidden();

    /**
     * A page without horizontal content leaves the swipe to the pager.
     */
    default boolean canScrollHorizontally(int direction) {
        return false;
    }

    /**
     * A page without selectable items has no selection to end.
     */
    default void finishSelection() {
    }

    /**
     * Pages with nothing to do when the terminal gets the focus back can leave this out.
     */
    default void onTerminalIdle() {
    }
}
