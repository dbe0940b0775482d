/*
 * FAB menu action that starts the key generator activity from the fragment with request code 1105.
 * The result therefore reaches KeySelectFragment.onActivityResult, which reloads the key list when
 * the result is OK.
 */
package com.server.auditor.ssh.client.fragments.picker;

import android.content.Intent;

import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;
import com.server.auditor.ssh.client.keymanager.SshKeyGenActivity;

final class OpenKeyGeneratorListener implements FloatingActionFragment.FabClickListener {

    private final KeySelectFragment fragment;

    private OpenKeyGeneratorListener(KeySelectFragment fragment) {
        this.fragment = fragment;
    }

    public static FloatingActionFragment.FabClickListener create(KeySelectFragment fragment) {
        return new OpenKeyGeneratorListener(fragment);
    }

    @Override
    public void onFabClick() {
        fragment.startActivityForResult(new Intent(fragment.getActivity(),
                SshKeyGenActivity.class), 1105);
    }
}
