package com.server.auditor.ssh.client.fragments.nsd;

/**
 * Runs when every type's stream has completed and reports a stop with an empty service type.
 */
final class StopAction implements b.b.d.a_2 {

    private final NsdHelper helper;

    private StopAction(NsdHelper helper) {
        super();
        this.helper = helper;
    }

    public static b.b.d.a_2 create(NsdHelper helper) {
        return new StopAction(helper);
    }

    @Override
    public void a() throws Exception {
        if(this.helper.listener != null) {
            this.helper.listener.onDiscoveryStopped("");
        }
    }


}
