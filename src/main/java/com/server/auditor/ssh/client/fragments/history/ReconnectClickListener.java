/*
 * Click handler for the reconnect action view. It starts the spin animation, detaches itself to
 * block repeated clicks, disables add and delete, and then asks the fragment to connect.
 * resetReconnectButton attaches a new instance later.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.view.View;

final class ReconnectClickListener implements View.OnClickListener {

    private final HistoryDetailsFragment host;

    private ReconnectClickListener(HistoryDetailsFragment host) {
        this.host = host;
    }

    public static View.OnClickListener create(HistoryDetailsFragment host) {
        return new ReconnectClickListener(host);
    }

    @Override
    public void onClick(View view) {
        view.startAnimation(host.rotateAnimation);
        // Removing the listener prevents a second connect while the first is in progress. The item
        // states set here stay until resetReconnectButton runs.
        host.reconnectButton.setOnClickListener(null);
        host.addToHostItem.setEnabled(false);
        host.deleteItem.setEnabled(false);
        host.connectHost();
    }
}
