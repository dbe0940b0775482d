/*
 * Maps each service type name to an Observable that, when subscribed, starts NsdHelper discovery
 * for that type and emits its found services.
 */
package com.server.auditor.ssh.client.fragments.nsd;

class DiscoverMapper implements io.reactivex.functions.Function<String, io.reactivex.ObservableSource<NsdHelper.ServiceEntry>> {

    final NsdHelper helper;

    DiscoverMapper(NsdHelper helper) {
        this.helper = helper;
    }

    @Override
    public io.reactivex.ObservableSource<NsdHelper.ServiceEntry> apply(String s) throws Exception {
        return io.reactivex.Observable.create(DiscoverSubscriber.create(this, s));
    }


}
