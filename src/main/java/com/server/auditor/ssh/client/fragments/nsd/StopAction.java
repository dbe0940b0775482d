/*
 * Runs when the whole discovery chain completes normally and tells the stored caller listener that
 * discovery stopped, passing an empty type; it does nothing without a listener.
 */
package com.server.auditor.ssh.client.fragments.nsd;

final class StopAction implements io.reactivex.functions.Action {

    private final NsdHelper helper;

    private StopAction(NsdHelper helper) {
        super();
        this.helper = helper;
    }

    public static io.reactivex.functions.Action create(NsdHelper helper) {
        return new StopAction(helper);
    }

    @Override
    public void run() throws Exception {
        if(this.helper.listener != null) {
            this.helper.listener.onDiscoveryStopped("");
        }
    }


}
