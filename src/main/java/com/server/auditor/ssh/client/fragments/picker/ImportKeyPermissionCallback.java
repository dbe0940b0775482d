/*
 * Connects the key import dialog's smart search to the storage permission check. If permission is
 * already held, searchSdCardForKeys runs at once. Otherwise permission is requested with code 12,
 * and KeySelectFragment.onRequestPermissionsResult answers a grant by starting the same search.
 */
package com.server.auditor.ssh.client.fragments.picker;

import com.server.auditor.ssh.client.keymanager.KeyImportDialog;
import com.server.auditor.ssh.client.util.StoragePermissionUtils;

final class ImportKeyPermissionCallback implements KeyImportDialog.SmartSearchListener {

    private final KeySelectFragment fragment;

    private ImportKeyPermissionCallback(KeySelectFragment fragment) {
        this.fragment = fragment;
    }

    public static KeyImportDialog.SmartSearchListener create(KeySelectFragment fragment) {
        return new ImportKeyPermissionCallback(fragment);
    }

    @Override
    public void startSmartSearch() {
        if (StoragePermissionUtils.hasStoragePermission(fragment.getActivity())) {
            KeyImportDialog.searchSdCardForKeys(fragment);
        } else {
            StoragePermissionUtils.requestStoragePermission(fragment, 12);
        }
    }
}
