package com.server.auditor.ssh.client.fragments.nsd;

/**
 * Turns each discovered entry into a stream that emits the resolved entry once, or nothing if
 * resolution fails.
 */
final class ResolveMapper implements b.b.d.e_2 {

    private final NsdHelper helper;

    private ResolveMapper(NsdHelper helper) {
        super();
        this.helper = helper;
    }

    public static b.b.d.e_2 create(NsdHelper helper) {
        return new ResolveMapper(helper);
    }

    @Override
    public Object a(Object entry) throws Exception {
        return b.b.c_2.a(ResolveSubscriber.create(this.helper, ((NsdHelper.ServiceEntry)entry)));
    }


}
