/*
 * Bridges one NsdManager discovery of one service type to the RxJava emitter created by
 * DiscoverSubscriber. Each found service is emitted as an entry and restarts a four-second timer
 * on the helper's handler; when the timer fires, TimeoutRunnable stops this discovery and
 * completes the emitter. A stop or failure callback also completes the emitter, which lets flatMap
 * in NsdHelper finish this type.
 */
package com.server.auditor.ssh.client.fragments.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.logging.DebugLog;

class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {

    final String serviceType;
    /**
     * Pending TimeoutRunnable or null; no timer runs until the first service is found.
     */
    Runnable timeout;
    final io.reactivex.ObservableEmitter observer;
    final NsdHelper helper;

    // Ends discovery when no further service is found within four seconds
    private void rescheduleTimeout() {
        // Removing the old runnable first keeps only one timer pending, so the 4000 ms are counted
        // from the latest find.
        if (timeout != null) {
            helper.handler.removeCallbacks(timeout);
        }
        timeout = TimeoutRunnable.create(this, observer);
        helper.handler.postDelayed(timeout , 1000 * 4);
    }

    ServiceDiscoveryListener(NsdHelper helper, io.reactivex.ObservableEmitter<NsdHelper.ServiceEntry> observer, String serviceType) {
        this.helper = helper;
        this.observer = observer;
        this.serviceType = serviceType;
        this.timeout = null;
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
        DebugLog.logDebug("NsdHelper", "Service discovery started");
        if (helper.listener != null) {
            helper.listener.onDiscoveryStarted(serviceType);
        }
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        DebugLog.logInfo("NsdHelper", "Discovery stopped: " + serviceType);

        // Cancels the timer so it cannot call stopServiceDiscovery or complete the emitter again
        // after this stop.
        if (timeout != null) {
            helper.handler.removeCallbacks(timeout);
            timeout = null;
        }

        observer.onComplete();
    }

    @Override
    public void onServiceFound(NsdServiceInfo service) {
        rescheduleTimeout();
        DebugLog.logDebug("NsdHelper", "Service discovery success" + service);
        observer.onNext(helper. new ServiceEntry(service, serviceType));
    }

    @Override
    public void onServiceLost(NsdServiceInfo service) {
        DebugLog.logError("NsdHelper", "service lost" + service);
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        DebugLog.logError("NsdHelper", "Discovery failed: Error code:" + errorCode);
        // Completes before stopping, so the stream for this type ends even if the stop call
        // throws; the exception is only logged.
        observer.onComplete();
        try {
            helper.nsdManager.stopServiceDiscovery(this);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        DebugLog.logError("NsdHelper", "Discovery failed: Error code:" + errorCode);
        observer.onComplete();
        try {
            helper.nsdManager.stopServiceDiscovery(this);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }
}
