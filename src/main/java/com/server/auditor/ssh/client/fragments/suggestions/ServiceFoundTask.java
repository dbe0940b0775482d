/*
 * Runnable that carries one discovered service to BonjourListener.addDiscoveredHost. The model and
 * adapter are then updated on the thread of the view it is posted to.
 */
package com.server.auditor.ssh.client.fragments.suggestions;

import android.net.nsd.NsdServiceInfo;

final class ServiceFoundTask implements Runnable {
    private final BonjourListener listener;
    private final NsdServiceInfo serviceInfo;

    private ServiceFoundTask(BonjourListener listener, NsdServiceInfo service) {
        this.listener = listener;
        this.serviceInfo = service;
    }

    public static Runnable create(BonjourListener listener, NsdServiceInfo service) {
        return new ServiceFoundTask(listener, service);
    }

    @Override
    public void run() {
        listener.addDiscoveredHost(serviceInfo);
    }
}
