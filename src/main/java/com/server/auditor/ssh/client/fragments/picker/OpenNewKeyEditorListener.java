/*
 * FAB menu action that opens SshKeyManagerChangeActivity with action new, for pasting a key. It
 * uses request code 1105, the same as the generator, so KeySelectFragment.onActivityResult reloads
 * the stored key list after either path returns OK.
 */
package com.server.auditor.ssh.client.fragments.picker;

import android.content.Intent;

import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;

final class OpenNewKeyEditorListener implements FloatingActionFragment.FabClickListener {

    private final KeySelectFragment fragment;

    private OpenNewKeyEditorListener(KeySelectFragment fragment) {
        this.fragment = fragment;
    }

    public static FloatingActionFragment.FabClickListener create(KeySelectFragment fragment) {
        return new OpenNewKeyEditorListener(fragment);
    }

    @Override
    public void onFabClick() {
        Intent sshKeyManager = new Intent(fragment.getActivity(), SshKeyManagerChangeActivity.class);
        sshKeyManager.setAction("new");
        fragment.startActivityForResult(sshKeyManager, 1105);
    }
}
