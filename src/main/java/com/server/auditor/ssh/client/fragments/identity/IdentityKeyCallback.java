/*
 * Answers the key import dialog's smart search request by calling importKey on the identity list
 * fragment it was built with. Instances come only from create.
 */
package com.server.auditor.ssh.client.fragments.identity;

import com.server.auditor.ssh.client.keymanager.KeyImportDialog;

final class IdentityKeyCallback implements KeyImportDialog.SmartSearchListener {

    private final IdentityListFragment fragment;

    private IdentityKeyCallback(IdentityListFragment fragment) {
        this.fragment = fragment;
    }

    public static KeyImportDialog.SmartSearchListener create(IdentityListFragment fragment) {
        return new IdentityKeyCallback(fragment);
    }

    @Override
    public void startSmartSearch() {
        fragment.importKey();
    }
}
