/*
 * Connects the end of the storage search to the key chooser. When results arrive, it closes the
 * progress dialog and opens the chooser, but only if the fragment is still attached to its
 * activity.
 */
package com.server.auditor.ssh.client.keymanager;

import android.support.v4.app.Fragment;

import com.server.auditor.ssh.client.dialogs.ProgressDialogHelper;

import java.util.List;

final class SearchResultListener implements SdSearchListener {
    private final Fragment fragment;
    private final ProgressDialogHelper progressDialog;

    private SearchResultListener(Fragment fragment, ProgressDialogHelper progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    public static SdSearchListener create(Fragment fragment, ProgressDialogHelper progressDialog) {
        return new SearchResultListener(fragment, progressDialog);
    }

    @Override
    public void onSearchFinished(List result) {
        // If the fragment was detached in the meantime, the results are dropped and the progress
        // dialog is not dismissed here.
        if (fragment.isAdded()) {
            progressDialog.dismiss();

            KeyImportDialog.showKeyChooser(fragment, result);
        }
    }
}
