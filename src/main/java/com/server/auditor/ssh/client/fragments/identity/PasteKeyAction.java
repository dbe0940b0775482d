/*
 * Connects the floating "paste key" button to opening the SSH key change activity with the "new"
 * action. It holds the fragment that launches it.
 */
package com.server.auditor.ssh.client.fragments.identity;

import android.content.Intent;

import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;

final class PasteKeyAction implements FloatingActionFragment.FabClickListener {

    private final IdentityListFragment fragment;

    private PasteKeyAction(IdentityListFragment fragment) {
        this.fragment = fragment;
    }

    public static FloatingActionFragment.FabClickListener create(IdentityListFragment fragment) {
        return new PasteKeyAction(fragment);
    }

    @Override
    public void onFabClick() {
        Intent intent = new Intent(fragment.getActivity(), SshKeyManagerChangeActivity.class);
        intent.setAction("new");
        // Started from the fragment, so a result with code 1105 is delivered to the fragment's
        // onActivityResult, which has no branch for it.
        fragment.startActivityForResult(intent, 1105);
    }

}
