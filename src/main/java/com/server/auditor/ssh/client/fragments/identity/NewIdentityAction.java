/*
 * Connects the floating "new identity" button to IdentityListFragment.createNewIdentity. It holds
 * the fragment it was created for.
 */
package com.server.auditor.ssh.client.fragments.identity;

import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;

final class NewIdentityAction implements FloatingActionFragment.FabClickListener {

    private final IdentityListFragment fragment;

    private NewIdentityAction(IdentityListFragment fragment) {
        this.fragment = fragment;
    }

    public static FloatingActionFragment.FabClickListener create(IdentityListFragment fragment) {
        return new NewIdentityAction(fragment);
    }

    @Override
    public void onFabClick() {
        fragment.createNewIdentity();
    }

}
