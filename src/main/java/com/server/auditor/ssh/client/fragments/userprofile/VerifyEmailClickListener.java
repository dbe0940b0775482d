/*
 * Handles a tap on the email verification row by disabling the row for ten seconds and asking for
 * confirmation. Yes asks the sync service to send a verification email, and No only closes the
 * dialog.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;

final class VerifyEmailClickListener implements View.OnClickListener {

    private final UserProfileFragment fragment;
    private final static long VERIFY_TIMEOUT = 10000L; // 10sec

    private VerifyEmailClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(UserProfileFragment fragment) {
        return new VerifyEmailClickListener(fragment);
    }

    @Override
    public void onClick(final View view) {
        // Disabling the row first blocks repeated taps from opening more dialogs within the
        // window. The Handler posts the re-enable to the looper of the thread that created it.
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                view.setEnabled(true);
            }
        }, VERIFY_TIMEOUT);
        // Built from the fragment's activity, so the fragment must be attached when the row is
        // tapped.
        final AlertDialog.Builder confirmationAlert = new AlertDialog.Builder(fragment.getActivity());
        confirmationAlert.setTitle(R.string.email_verification)
                .setMessage(R.string.send_email_dialog_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppComponent.getInstance().getSyncServiceHelper().requestVerifyEmail();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        confirmationAlert.create().show();
    }
}
