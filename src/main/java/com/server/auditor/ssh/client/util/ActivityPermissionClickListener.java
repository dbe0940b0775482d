/*
 * Snackbar action listener that asks an activity for write access to external storage when tapped,
 * so the request runs only after the user picks the action. The result reaches the activity under
 * the request code given to create.
 */
package com.server.auditor.ssh.client.util;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

final class ActivityPermissionClickListener implements View.OnClickListener {

    private final AppCompatActivity activity;
    private final int requestCode;

    private ActivityPermissionClickListener(AppCompatActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /**
     * Factory used by StoragePermissionUtils; the constructor is private, so this is the only way
     * to build one.
     */
    public static View.OnClickListener create(AppCompatActivity activity, final int requestCode) {
        return new ActivityPermissionClickListener(activity, requestCode);
    }

    @Override
    public void onClick(View view) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }
}
