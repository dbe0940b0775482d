/*
 * Handles any error from the discovery chain, such as the 15-second timeout: it stops every active
 * system discovery, then reports onDiscoveryStopped with an empty type to the stored listener if
 * one is set.
 */
package com.server.auditor.ssh.client.fragments.nsd;

final class ErrorConsumer implements io.reactivex.functions.Consumer {

    private final NsdHelper helper;

    private ErrorConsumer(NsdHelper helper) {
        super();
        this.helper = helper;
    }

    public static io.reactivex.functions.Consumer create(NsdHelper helper) {
        return new ErrorConsumer(helper);
    }

    @Override
    public void accept(Object error) throws Exception {
        this.helper.stopListening();
        if (this.helper.listener != null) {
            this.helper.listener.onDiscoveryStopped("");
        }
    }


}
