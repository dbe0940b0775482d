/*
 * Resolves one discovered service through NsdManager and turns the callback into a one-shot
 * Observable: success emits one entry and completes, failure completes with nothing, so the
 * concatMap in NsdHelper moves to the next entry either way.
 */
package com.server.auditor.ssh.client.fragments.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.server.auditor.ssh.client.logging.DebugLog;

final class ResolveSubscriber implements io.reactivex.ObservableOnSubscribe {

    private final NsdHelper helper;
    private final NsdHelper.ServiceEntry service;

    private ResolveSubscriber(NsdHelper helper, NsdHelper.ServiceEntry service) {
        super();
        this.helper = helper;
        this.service = service;
    }

    public static io.reactivex.ObservableOnSubscribe create(NsdHelper helper, NsdHelper.ServiceEntry service) {
        return new ResolveSubscriber(helper, service);
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter emitter) throws Exception {
        helper.nsdManager.resolveService(service.serviceInfo, new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int i) {
                DebugLog.logError("NsdHelper", "Resolve failed " + i);
                // The counter lives on the helper and is not reset here, so failures add up over
                // every resolve made by this helper; the 51st stops every active discovery.
                helper.resolveFailures++;

                // Too many failed resolutions: stop the discovery
                if (helper.resolveFailures > 50) {
                    helper.stopListening();
                }

                emitter.onComplete();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo resolvedInfo) {
                DebugLog.logInfo("NsdHelper", "Resolve Succeeded. " + resolvedInfo);
                // Emits the resolved info with the type that came from discovery.
                emitter.onNext(helper. new ServiceEntry(resolvedInfo, service.serviceType));
                emitter.onComplete();
            }
        });

    }


}
