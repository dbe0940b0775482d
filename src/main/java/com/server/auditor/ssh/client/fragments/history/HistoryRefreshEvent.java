/*
 * Event posted on the event bus to make history views refresh. It carries a flag that defaults to
 * false.
 */
package com.server.auditor.ssh.client.fragments.history;

public class HistoryRefreshEvent {
    private boolean refresh = false;

    public HistoryRefreshEvent() {
    }

    public HistoryRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
