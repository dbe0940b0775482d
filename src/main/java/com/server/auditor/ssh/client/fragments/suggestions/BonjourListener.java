/*
 * Receives local network service discovery callbacks and turns them into suggestion updates for
 * the fragment it was built with. Each callback is posted as a task through one of the fragment's
 * views, so the model and adapter are changed on that view's UI thread, not on the thread that
 * delivered the callback.
 */
package com.server.auditor.ssh.client.fragments.suggestions;

import android.net.nsd.NsdServiceInfo;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.items.SuggestionItemFactory;
import com.server.auditor.ssh.client.fragments.nsd.SimpleDiscoveryListener;

class BonjourListener extends SimpleDiscoveryListener {
    final SuggestionsFragment fragment;

    BonjourListener(SuggestionsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Appends the found service to both of the model's lists. It then reapplies the stored query,
     * so the new host shows only if it matches. The whole list is redrawn because headers and
     * positions may shift.
     */
    final void addDiscoveredHost(NsdServiceInfo info) {
        fragment.model.addItem(SuggestionItemFactory.createFromServiceInfo(info, R.string.local_hosts));
        fragment.model.filter(fragment.query);
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        super.onDiscoveryStopped(serviceType);
        fragment.swipeRefresh.post(DiscoveryStoppedTask.create(this));
    }

    @Override
    public void onServiceFound(NsdServiceInfo service) {
        // The service info is captured in the task, so it is read later on the UI thread.
        fragment.emptyTitle.post(ServiceFoundTask.create(this, service));
    }
}
