/*
 * Turns a floating action button click into a call to generateKey on the identity list fragment it
 * was built with. Instances come only from create, since the constructor is private.
 */
package com.server.auditor.ssh.client.fragments.identity;

import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;

final class IdentityDeleteCallbackA implements FloatingActionFragment.FabClickListener {

    private final IdentityListFragment fragment;

    private IdentityDeleteCallbackA(IdentityListFragment fragment) {
        this.fragment = fragment;
    }

    public static FloatingActionFragment.FabClickListener create(IdentityListFragment fragment) {
        return new IdentityDeleteCallbackA(fragment);
    }

    @Override
    public void onFabClick() {
        fragment.generateKey();
    }
}
