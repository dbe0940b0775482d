/*
 * Starts one discovery per subscription: the emitter goes to NsdHelper.startDiscovery, whose
 * listener emits found services and completes it.
 */
package com.server.auditor.ssh.client.fragments.nsd;

final class DiscoverSubscriber implements io.reactivex.ObservableOnSubscribe {

    private final DiscoverMapper owner;
    private final String serviceType;

    private DiscoverSubscriber(DiscoverMapper owner, String serviceType) {
        super();
        this.owner = owner;
        this.serviceType = serviceType;
    }

    public static io.reactivex.ObservableOnSubscribe create(DiscoverMapper owner, String serviceType) {
        return new DiscoverSubscriber(owner, serviceType);
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter emitter) throws Exception {
        // Runs on the io thread because of subscribeOn in NsdHelper.discover.
        owner.helper.startDiscovery(serviceType, emitter);
    }


}
