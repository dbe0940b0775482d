/*
 * Base DiscoveryListener that logs every callback except onServiceFound, which it leaves abstract,
 * so a subclass only has to handle found services and may override the rest.
 */
package com.server.auditor.ssh.client.fragments.nsd;

import android.annotation.TargetApi;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import com.server.auditor.ssh.client.logging.DebugLog;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class SimpleDiscoveryListener implements NsdManager.DiscoveryListener {
    @Override
    public void onDiscoveryStarted(String s) {
        DebugLog.logDebug("SimpleDiscoveryListener", "onDiscoveryStarted() called with: serviceType = [" + s + "]");
    }

    @Override
    public void onDiscoveryStopped(String s) {
        DebugLog.logDebug("SimpleDiscoveryListener", "onDiscoveryStopped() called with: serviceType = [" + s + "]");
    }

    @Override
    public void onServiceLost(NsdServiceInfo nsdServiceInfo) {
        DebugLog.logDebug("SimpleDiscoveryListener", "onServiceLost() called with: serviceInfo = [" + nsdServiceInfo + "]");
    }

    @Override
    public void onStartDiscoveryFailed(String s, int i) {
        DebugLog.logDebug("SimpleDiscoveryListener", "onStartDiscoveryFailed() called with: serviceType = [" + s + "], errorCode = [" + i + "]");
    }

    @Override
    public void onStopDiscoveryFailed(String s, int i) {
        DebugLog.logDebug("SimpleDiscoveryListener", "onStopDiscoveryFailed() called with: serviceType = [" + s + "], errorCode = [" + i + "]");
    }
}
