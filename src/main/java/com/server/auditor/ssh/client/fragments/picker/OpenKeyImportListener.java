/*
 * FAB menu action that opens the key import choice dialog, bound to the fragment. The dialog is
 * given an ImportKeyPermissionCallback before showImportWayDialog is called, so a smart search
 * goes through the storage permission check first.
 */
package com.server.auditor.ssh.client.fragments.picker;

import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;
import com.server.auditor.ssh.client.keymanager.KeyImportDialog;

final class OpenKeyImportListener implements FloatingActionFragment.FabClickListener {

    private final KeySelectFragment fragment;

    private OpenKeyImportListener(KeySelectFragment fragment) {
        this.fragment = fragment;
    }

    public static FloatingActionFragment.FabClickListener create(KeySelectFragment fragment) {
        return new OpenKeyImportListener(fragment);
    }

    @Override
    public void onFabClick() {
        KeyImportDialog keyImportDialog = new KeyImportDialog(fragment.getActivity(),
                fragment);
        keyImportDialog.setSearchListener(ImportKeyPermissionCallback.create(fragment));
        keyImportDialog.showImportWayDialog();
    }
}
