/*
 * Wraps each discovered entry in an Observable that resolves it when subscribed; used with
 * concatMap, so one resolve runs at a time.
 */
package com.server.auditor.ssh.client.fragments.nsd;

final class ResolveMapper implements io.reactivex.functions.Function {

    private final NsdHelper helper;

    private ResolveMapper(NsdHelper helper) {
        super();
        this.helper = helper;
    }

    public static io.reactivex.functions.Function create(NsdHelper helper) {
        return new ResolveMapper(helper);
    }

    @Override
    public Object apply(Object entry) throws Exception {
        return io.reactivex.Observable.create(ResolveSubscriber.create(this.helper, ((NsdHelper.ServiceEntry)entry)));
    }


}
