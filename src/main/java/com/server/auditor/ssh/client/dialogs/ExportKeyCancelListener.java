/*
 * Stateless handler for the export dialog's cancel button, shared as one instance, that records an
 * unsuccessful export through SshKeyExporter.logExportResult.
 */
package com.server.auditor.ssh.client.dialogs;

import android.content.DialogInterface;

import com.server.auditor.ssh.client.keymanager.cache.SshKeyExporter;

final class ExportKeyCancelListener implements DialogInterface.OnClickListener {

    private static final ExportKeyCancelListener INSTANCE = new ExportKeyCancelListener();

    private ExportKeyCancelListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A cancelled export is logged with the same false result as a failed write.
        SshKeyExporter.logExportResult(false);
    }
}
