/*
 * Handles the OK button of the key chooser and imports the checked key files. With one file
 * checked, the key is loaded and handed to the editor activity in import mode, so the user reviews
 * it before anything is saved and the fragment gets the result. With several checked, each key is
 * loaded and posted straight through the API adapter, skipping labels already in the local
 * database, and then a refresh broadcast and a full sync follow. The selected list is the same
 * object the chooser's selection listener fills, so it holds the checked paths at the moment OK is
 * pressed.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

final class ImportConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Raw list of path strings shared with the selection listener; each entry is cast to String
     * when it is read.
     */
    private final List selectedPaths;
    private final Fragment fragment;

    private ImportConfirmListener(List selectedPaths, Fragment fragment) {
        this.selectedPaths = selectedPaths;
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(List selectedPaths, Fragment fragment) {
        return new ImportConfirmListener(selectedPaths, fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // With nothing checked, OK only closes the dialog and no loader is created.
        if (selectedPaths.isEmpty())
            return;

        SshKeyFileLoader loader = new SshKeyFileLoader();


        if (selectedPaths.size() == 1) {
            try {
                SshKeyDBModel sshKey = loader.loadKey((String) selectedPaths.get(0));

                Intent intent = new Intent(fragment.getActivity(), SshKeyManagerChangeActivity.class);
                intent.setAction("import");
                Bundle extras = new Bundle();
                extras.putParcelable("ssh_key_extra", sshKey);
                intent.putExtras(extras);
                fragment.startActivityForResult(intent, 1105);
            } catch (Throwable e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.import_failed), Toast.LENGTH_LONG).show();
            }
        } else {
            for (Object s : selectedPaths) {
                try {
                    SshKeyDBModel model = loader.loadKey((String) s);
                    // Each key gets the current time as its date; this format uses the default
                    // locale because none is given.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String timeStamp = simpleDateFormat.format(new Date());
                    model.setDateTime(timeStamp);
                    // A key whose label already exists locally is skipped silently, and a file
                    // that fails to load is only printed while the loop moves on to the next path.
                    if (!AppComponent.getInstance().getSshKeyDBAdapter().isSshKeyExists(model.getLabel())) {
                        AppComponent.getInstance().getSshKeyApiAdapter().postItem(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The refresh broadcast and the full sync run once after the loop, even if every file
            // was skipped or failed.
            Intent intent = new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
            LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
            AppComponent.getInstance().getSyncServiceHelper().startFullSync();
        }
    }
}
