/*
 * Offers an alert dialog that writes an SSH key pair to plain files on external storage. The
 * constructor builds the dialog at once, prefilling the key's label as the file name and a fixed
 * folder under the external storage root. The confirm and cancel listeners in this package call
 * back into exportKey and log the outcome. exportKey writes the public key to name plus ".pub" and
 * the private key to the bare name in the chosen directory, then reports the result with a toast.
 */
package com.server.auditor.ssh.client.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExportKeyDialog {

    private final Context context;
    private final AlertDialog dialog;

    public ExportKeyDialog(Context context, SshKeyDBModel key) {
        this.context = context;
        this.dialog = createDialog(key);
    }

    private AlertDialog createDialog(SshKeyDBModel model) {
        View view = View.inflate(context, R.layout.export_key_dialog, null);
        EditText name = (EditText) view.findViewById(R.id.key_name);
        EditText directory = (EditText) view.findViewById(R.id.key_directory);
        String directoryPath = Environment.getExternalStorageDirectory() + File.separator + "Termius"
                + File.separator + "SshKeys";
        name.setText(model.getLabel());
        directory.setText(directoryPath);

        return new AlertDialog.Builder(context).setTitle(R.string.dialog_title_export_key)
                .setView(view).setPositiveButton(R.string.dialog_positive_export_key,
                        ExportKeyConfirmListener.create(this, directory, name, model))
                .setNegativeButton(R.string.dialog_negative_export_key, ExportKeyCancelListener.getInstance())
                .create();
    }

    final boolean exportKey(String directory, String name, SshKeyDBModel model) {
        // Returns false with no toast when storage isn't mounted or an argument is null.
        if (!isExternalStorageMounted() || name == null || directory == null) {
            return false;
        }
        // The mkdirs result is ignored. If the folder can't be made, the later file calls throw
        // IOException and the failure toast is shown.
        new File(directory).mkdirs();
        File pubkey = new File(directory, name + ".pub");
        File privkey = new File(directory, name);
        FileOutputStream outputStream = null;
        boolean result = false;
        try {
            // createNewFile does nothing for an existing file, and FileOutputStream then truncates
            // it. Exporting twice under the same name, e.g. "work", therefore overwrites both
            // "work.pub" and "work".
            pubkey.createNewFile();
            privkey.createNewFile();
            outputStream = new FileOutputStream(pubkey);
            outputStream.write(model.getPublicKey().getBytes());
            outputStream.close();
            outputStream = new FileOutputStream(privkey);
            outputStream.write(model.getPrivateKey().getBytes());
            outputStream.close();
            Toast.makeText(context, R.string.toast_export_sucsses, Toast.LENGTH_SHORT).show();
            result = true;
        } catch (IOException e) {
            Toast.makeText(context, R.string.toast_export_failed, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public void show() {
        // Calls made while the dialog is already open are ignored.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
