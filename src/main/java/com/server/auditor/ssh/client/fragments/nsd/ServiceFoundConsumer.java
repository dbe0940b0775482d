/*
 * Receives each resolved entry on the main thread and hands only its NsdServiceInfo to
 * onServiceFound of the stored caller listener; the service type in the entry is dropped, and
 * nothing happens when no listener is set.
 */
package com.server.auditor.ssh.client.fragments.nsd;

final class ServiceFoundConsumer implements io.reactivex.functions.Consumer {

    private final NsdHelper helper;

    private ServiceFoundConsumer(NsdHelper helper) {
        super();
        this.helper = helper;
    }

    public static io.reactivex.functions.Consumer create(NsdHelper helper) {
        return new ServiceFoundConsumer(helper);
    }

    @Override
    public void accept(Object value) throws Exception {
        NsdHelper.ServiceEntry entry = (NsdHelper.ServiceEntry)value;
        if(this.helper.listener != null) {
            this.helper.listener.onServiceFound(entry.serviceInfo);
        }
    }


}
