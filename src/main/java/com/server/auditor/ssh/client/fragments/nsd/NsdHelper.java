/*
 * Runs DNS-SD discovery for several service types as one RxJava chain and reports to one stored
 * DiscoveryListener. discover builds the chain: DiscoverMapper turns each type into a discovery
 * stream, ResolveMapper resolves each found entry, and the consumer and action classes deliver
 * results, errors and completion to listener. Each system listener goes into activeListeners so
 * stopListening can end them all, and cancel also disposes the chain.
 */
package com.server.auditor.ssh.client.fragments.nsd;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@TargetApi(16)
class NsdHelper {
    /**
     * Uses the Looper of the constructing thread; the four-second timers of
     * ServiceDiscoveryListener run there.
     */
    Handler handler = new Handler();
    final NsdManager nsdManager;
    NsdManager.DiscoveryListener listener;

    /**
     * Copy-on-write, so stopListening iterates a snapshot while startDiscovery may add from the io
     * thread.
     */
    private final List<NsdManager.DiscoveryListener> activeListeners = new CopyOnWriteArrayList<>();
    private io.reactivex.disposables.Disposable subscription;

    /**
     * Shared count of failed resolves; ResolveSubscriber stops all discovery once it exceeds 50.
     */
    int resolveFailures = 0;

    NsdHelper(Context context) {
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    /**
     * Every listener started is kept in activeListeners, so when several service types are
     * discovered at once, stopListening stops all of them.
     */
    void startDiscovery(String serviceType, io.reactivex.ObservableEmitter<ServiceEntry> observer) {
        final ServiceDiscoveryListener listener = new ServiceDiscoveryListener(this, observer, serviceType);
        activeListeners.add(listener);
        nsdManager.discoverServices(
                serviceType, NsdManager.PROTOCOL_DNS_SD, listener);
    }

    @NonNull
    private io.reactivex.functions.Function<ServiceEntry, io.reactivex.ObservableSource<ServiceEntry>> createResolveMapper() {
        return ResolveMapper.create(this);
    }


    void cancel() {
        try {
            stopListening();

            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }

            // Cleared even when already disposed, so a later cancel only repeats stopListening.
            subscription = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Each type is discovered, then the found services are resolved one at a time (the system
     * resolver takes one request at a time), and results arrive on the main thread. The whole
     * chain ends after 15 seconds.
     */
    void discover(NsdManager.DiscoveryListener listener, @NonNull List<String> types) {
        this.listener = listener;
        try {
            // timeout fires when 15 seconds pass without a new result, and its error goes to
            // ErrorConsumer; concatMap starts each resolve only after the previous one completes.
            subscription = io.reactivex.Observable.fromArray(types.toArray(new String[0]))
                    .flatMap(new DiscoverMapper(this))
                    .concatMap(createResolveMapper())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .timeout(15L, TimeUnit.SECONDS)
                    .subscribe(ServiceFoundConsumer.create(this), ErrorConsumer.create(this), StopAction.create(this));
        } catch (Exception ignored) {
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }

            subscription = null;
        }
    }

    void stopListening() {
        for (NsdManager.DiscoveryListener l : activeListeners) {
            try {
                nsdManager.stopServiceDiscovery(l);
            } catch (Exception ignored) {
            }
        }
        activeListeners.clear();
    }



    /**
     * Pairs service info with the type whose discovery found it; resolves keep that type.
     */
    class ServiceEntry {
        NsdServiceInfo serviceInfo;
        String serviceType;

        ServiceEntry(NsdServiceInfo service, String type) {
            serviceInfo = service;
            serviceType = type;
        }

    }
}
