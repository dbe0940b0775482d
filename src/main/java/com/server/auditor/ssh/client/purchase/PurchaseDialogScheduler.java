package com.server.auditor.ssh.client.purchase;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.server.auditor.ssh.client.app.AppSession;

/**
 * Schedules the showing of the purchase dialog screen.
 * The dialog is only shown if all the following are true:
 * 1) the user is not a premium user
 * 2) the user installed the app more than 30 days ago
 * 3) the user hasn't been shown this dialog in the last 30 days
 */
public class PurchaseDialogScheduler {

    private final AppCompatActivity activity;
    private final SharedPreferences prefs;

    /**
     * Creates a new scheduler that can be used to show the purchase dialog.
     *
     * @param activity the activity that should host the dialog
     */
    public PurchaseDialogScheduler(AppCompatActivity activity) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * The isAdded check keeps a second show from adding the same fragment twice.
     */
    private void showPurchaseDialog(PurchaseDialogFragment dialog) {
        if (!dialog.isAdded()) {
            dialog.setSource("Show Automatically");
            FragmentTransaction transaction = activity.getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(dialog, "dialog_purchase");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shows the purchase dialog if all the following are true:
     * 1) the user is not a premium user
     * 2) the user installed the app more than 30 days ago
     * 3) the user hasn't been shown this dialog in the last 30 days
     *
     * @param dialog the dialog to be shown, if applicable
     * @return true if the dialog will be shown, false if not
     */
    public boolean showPurchaseDialogIfDue(PurchaseDialogFragment dialog) {
        if (!AppSession.getInstance().isProMode()) {
            try {
                boolean appInstalledMonthAgo;
                long lastInstallDate;
                lastInstallDate = activity
                        .getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).firstInstallTime;

                // Hasn't been installed for more than 30 days - ignore
                appInstalledMonthAgo = (System.currentTimeMillis() - lastInstallDate) > 2592000000L;
                if (appInstalledMonthAgo) {
                    // Check if 30 days passed since the last dialog show.
                    long lastDateShownPurchaseScreen = prefs.getLong("date_shown_purchase_screen", 0);
                    long passedTimeFromLastShown = (System.currentTimeMillis() - lastDateShownPurchaseScreen);
                    if (passedTimeFromLastShown > 2592000000L) {
                        // The show time is stored before the transaction, so a failed show still
                        // waits another 30 days.
                        prefs.edit()
                             .putLong("date_shown_purchase_screen",
                                      System.currentTimeMillis())
                             .apply();
                        showPurchaseDialog(dialog);
                        return true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
