/*
 * Runs on the UI thread after discovery stops. It hides the refresh spinner and gives the Bonjour
 * search item back its idle title, which markDiscoveryInProgress had set to the in-progress text.
 */
package com.server.auditor.ssh.client.fragments.suggestions;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.items.SuggestionItem;

final class DiscoveryStoppedTask implements Runnable {
    private final BonjourListener listener;

    private DiscoveryStoppedTask(BonjourListener listener) {
        this.listener = listener;
    }

    public static Runnable create(BonjourListener listener) {
        return new DiscoveryStoppedTask(listener);
    }

    @Override
    public void run() {
        // The spinner is cleared even when the fragment is detached. The title reset below calls
        // getString, which needs an attached activity, so it is skipped in that case.
        listener.fragment.swipeRefresh.setRefreshing(false);
        if (listener.fragment.getActivity() != null) {
            for (int i = 0; i < listener.fragment.model.getVisibleItems().size(); ++i) {
                SuggestionItem item = listener.fragment.model.getVisibleItems().get(i);
                // Only the first matching item that is not in progress is relabelled, and only its
                // position is redrawn.
                if (!item.isInProgress() && "Start Bonjour (DNS-SD) search".equals(item.getCommand())) {
                    item.setTitle(listener.fragment.getString(R.string.discover_local_hosts));
                    listener.fragment.adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
