/*
 * Wraps an Android ProgressDialog whose settings are held in fields and applied when the dialog is
 * first created. show builds the dialog on its first call and reuses it after that, optionally
 * overriding the window dim amount. Before the first show, dismiss does nothing and isShowing
 * returns false.
 */
package com.server.auditor.ssh.client.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;

public class ProgressDialogHelper {
    private Context context;
    /**
     * 0 means no icon. An empty title or message leaves that part of the dialog unset.
     */
    private int iconResId = 0;
    private String title = "";
    private String message = "";
    private boolean cancelable = false;
    private boolean canceledOnTouchOutside = false;
    private DialogInterface.OnCancelListener cancelListener;
    private ProgressDialog progressDialog;
    /**
     * -1 is a sentinel meaning the window keeps its default dim.
     */
    private float dimAmount = -1.0f;

    public ProgressDialogHelper(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public ProgressDialogHelper(Context context, String title, String message, boolean cancelable) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
    }

    /**
     * The fields are read only here, on the first show. The dim amount is the only setting applied
     * again on later shows.
     */
    private void createDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (cancelListener != null) {
            progressDialog.setOnCancelListener(cancelListener);
        }

        if (iconResId != 0) {
            progressDialog.setIcon(iconResId);
        }

        if (!TextUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
    }

    public void show() {
        if (progressDialog == null) {
            createDialog();
        }
        progressDialog.show();

        // Change dim amount
        if (dimAmount != -1) {
            WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
            lp.dimAmount = dimAmount;
            progressDialog.getWindow().setAttributes(lp);
        }
    }

    public void setDimAmount(float v) {
        dimAmount = v;
    }

    public void dismiss() {
        // Dismissing keeps the instance, so a later show reuses it with the same settings.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
