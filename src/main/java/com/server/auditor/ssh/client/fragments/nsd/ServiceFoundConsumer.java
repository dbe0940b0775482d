package com.server.auditor.ssh.client.fragments.nsd;

/**
 * Passes each resolved service to the caller's listener. It does nothing if no listener is set.
 */
final class ServiceFoundConsumer implements b.b.d.d_2 {

    private final NsdHelper helper;

    private ServiceFoundConsumer(NsdHelper helper) {
        super();
        this.helper = helper;
    }

    public static b.b.d.d_2 create(NsdHelper helper) {
        return new ServiceFoundConsumer(helper);
    }

    @Override
    public void a(Object value) throws Exception {
        NsdHelper.ServiceEntry entry = (NsdHelper.ServiceEntry)value;
        if(this.helper.listener != null) {
            this.helper.listener.onServiceFound(entry.serviceInfo);
        }
    }


}
