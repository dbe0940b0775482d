/*
 * Acts on the OK button of the import-way dialog by reading the choice the dialog keeps in
 * importWay. A value of 0 logs an analytics timing event and opens the file chooser activity; a
 * value of 1 logs its own event and hands off to the dialog's smart-search listener. It reads the
 * dialog's package-private fields directly, so the dialog must have set them before OK is pressed.
 */
package com.server.auditor.ssh.client.keymanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

final class ImportWayClickListener implements DialogInterface.OnClickListener {
    private final KeyImportDialog importDialog;

    private ImportWayClickListener(KeyImportDialog importDialog) {
        this.importDialog = importDialog;
    }

    public static DialogInterface.OnClickListener create(KeyImportDialog importDialog) {
        return new ImportWayClickListener(importDialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (importDialog.importWay == 0) {
            final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            tracker.sendTimingLabelled("Keychain", "Key Imported", "from SD-card (File Manager)", 0);

            Intent keyChooser = new Intent(importDialog.context, SshKeyChooserActivity.class);
            keyChooser.setAction(Intent.ACTION_MAIN);
            // Without a fragment the context has to be an Activity for the cast, and the chooser
            // result comes back to whichever of the two started it, under request code 12.
            if (importDialog.fragment == null) {
                ((Activity) importDialog.context).startActivityForResult(keyChooser, 12);
            } else {
                importDialog.fragment.startActivityForResult(keyChooser, 12);
            }
        } else if (importDialog.importWay == 1) {
            final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            tracker.sendTimingLabelled("Keychain", "Key Imported", "from SD-card (Smart Search)", 0);

            // This branch needs setSearchListener to have been called on the dialog beforehand.
            importDialog.searchListener.startSmartSearch();
        }
    }
}
