/*
 * Handles the export dialog's confirm button. It keeps references to the directory and name fields
 * and reads them only at click time, so the user's edits are what get used. It passes them with
 * the key model to ExportKeyDialog.exportKey and logs the boolean outcome.
 */
package com.server.auditor.ssh.client.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.cache.SshKeyExporter;

final class ExportKeyConfirmListener implements DialogInterface.OnClickListener {

    private final ExportKeyDialog dialog;
    private final EditText nameField;
    private final EditText directoryField;
    private final SshKeyDBModel model;

    private ExportKeyConfirmListener(ExportKeyDialog dialog, EditText directory, EditText name, SshKeyDBModel model) {
        this.dialog = dialog;
        this.directoryField = directory;
        this.nameField = name;
        this.model = model;
    }

    /**
     * The argument order is directory then name, the reverse of the field declarations, and
     * callers must match it.
     */
    public static DialogInterface.OnClickListener create(ExportKeyDialog dialog, EditText directory, EditText name, SshKeyDBModel model) {
        return new ExportKeyConfirmListener(dialog, directory, name, model);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String directory = directoryField.getText().toString();
        String keyName = nameField.getText().toString();
        // getText().toString() never yields null, so exportKey's null checks never reject these
        // values. An empty name still reaches the file step.
        boolean res = this.dialog.exportKey(directory, keyName, model);
        SshKeyExporter.logExportResult(res);
    }
}
