/*
 * Requests write access to external storage from a fragment or an activity, and tests whether it
 * is granted. From API 23 on, when the platform says a rationale should be shown, a Snackbar
 * explains why and its Allow action makes the request through the matching click listener;
 * otherwise the request is made at once. The result returns to the caller's permission callback
 * under the given request code.
 */
package com.server.auditor.ssh.client.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;

public class StoragePermissionUtils {

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestStoragePermission(final Fragment fragment, final int requestCod) {
        // Below API 23 the method does nothing, matching hasStoragePermission, which reports true
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

            if (fragment.shouldShowRequestPermissionRationale(writePermission)) {
                // With no fragment view there is nowhere to attach the Snackbar, so neither a
                // rationale nor a request happens on this call.
                if (fragment.getView() != null) {
                    Snackbar.make(fragment.getView(), R.string.storage_permission, Snackbar.LENGTH_LONG)
                            .setAction(R.string.allow, FragmentPermissionClickListener.create(fragment, requestCod))
                            .show();
                }
            } else {
                fragment.requestPermissions(new String[]{writePermission}, requestCod);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestStoragePermission(final AppCompatActivity activity, final int requestCod) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (activity.shouldShowRequestPermissionRationale(writePermission)) {
                // The Snackbar is attached to the activity's content root, which every activity
                // has, so no specific view is needed.
                Snackbar.make(activity.findViewById(android.R.id.content),
                        R.string.storage_permission, Snackbar.LENGTH_LONG).
                        setAction(R.string.allow, ActivityPermissionClickListener.create(activity, requestCod))
                        .show();
            } else {
                activity.requestPermissions(new String[]{writePermission}, requestCod);
            }
        }
    }

    /**
     * Returns true below API 23, where storage access is granted at install time, otherwise the
     * current runtime grant state.
     */
    public static boolean hasStoragePermission(Context context) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

}
