package com.server.auditor.ssh.client.fragments.nsd;

/**
 * Turns each service type string into its own stream of discovered services.
 */
class DiscoverMapper implements b.b.d.e_2<String, b.b.f_2<NsdHelper.ServiceEntry>> {

    final NsdHelper helper;

    DiscoverMapper(NsdHelper helper) {
        this.helper = helper;
    }

    @Override
    public b.b.f_2<NsdHelper.ServiceEntry> a(String s) throws Exception {
        return b.b.c_2.a(DiscoverSubscriber.create(this, s));
    }


}
