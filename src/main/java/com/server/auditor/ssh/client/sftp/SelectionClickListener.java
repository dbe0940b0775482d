/*
 * Confirms deletion of the selected entries. When the dialog's button fires, it shows the
 * fragment's loading dialog, maps the stored adapter positions to file models and passes them to
 * the presenter for removal.
 */
package com.server.auditor.ssh.client.sftp;

import android.content.DialogInterface;

import com.valmenex.terminal.transport.files.FileModel;

import java.util.ArrayList;
import java.util.List;

final class SelectionClickListener implements DialogInterface.OnClickListener {

    private final SftpFragment fragment;
    private final List items;

    private SelectionClickListener(SftpFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    public static DialogInterface.OnClickListener create(SftpFragment fragment, List items) {
        return new SelectionClickListener(fragment, items);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The child fragment manager is only usable while the fragment is added, so nothing
        // happens when it is detached. The pressed button is not checked here.
        if (fragment.isAdded()) {
            fragment.loadingDialog.show(fragment.getChildFragmentManager());
            List<FileModel> selectedEntries = new ArrayList<>();
            // The positions are the ones taken from adapter.getSelectedPositions when the delete
            // dialog was opened, so they index the list as it was then.
            for (Integer index : (List<Integer>) items) {
                selectedEntries.add(fragment.adapter.getItem(index));
            }
            fragment.presenter.deleteEntries(selectedEntries);
        }
    }
}
