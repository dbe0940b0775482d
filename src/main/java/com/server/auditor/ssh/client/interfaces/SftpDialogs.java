package com.server.auditor.ssh.client.interfaces;

import android.app.Dialog;

import com.server.auditor.ssh.client.sftp.SftpFragment;
import com.valmenex.terminal.transport.files.FileModel;

import java.util.List;

/**
 * Dialogs of an SFTP pane that involve the other pane: sending entries there, and the file,
 * rename and permission dialogs.
 */
public interface SftpDialogs {
    /**
     * Shows the file dialog for one entry of the given pane.
     */
    void showFileDialog(SftpFragment fragment, FileModel file);

    void showSendDialog(SftpFragment fragment, List<FileModel> entries);

    void showRenameDialog(SftpFragment fragment, String fileName);

    void showPermissionsDialog(SftpFragment fragment, FileModel file);

    /**
     * Shows the other pane so the target folder can be picked.
     */
    void showPickerForSend(SftpFragment fragment);

    void showPickerForReceive(SftpFragment fragment);

    Dialog getConnectionDialog();

    void resetConnectionDialog();

    boolean hasPendingTransfer();

    void clearPendingTransfer();
}
