package com.server.auditor.ssh.client.fragments.nsd;

/**
 * On any stream error or timeout, stops discovery and reports a stop with an empty service type.
 */
final class ErrorConsumer implements b.b.d.d_2 {

    private final NsdHelper helper;

    private ErrorConsumer(NsdHelper helper) {
        super();
        this.helper = helper;
    }

    public static b.b.d.d_2 create(NsdHelper helper) {
        return new ErrorConsumer(helper);
    }

    @Override
    public void a(Object error) throws Exception {
        this.helper.stopListening();
        if (this.helper.listener != null) {
            this.helper.listener.onDiscoveryStopped("");
        }
    }


}
