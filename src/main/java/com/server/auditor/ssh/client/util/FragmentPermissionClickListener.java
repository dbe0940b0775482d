/*
 * Snackbar action listener that asks a support fragment for write access to external storage when
 * tapped. The permission result is delivered back to that fragment under the stored request code.
 */
package com.server.auditor.ssh.client.util;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.view.View;

final class FragmentPermissionClickListener implements View.OnClickListener {

    private final Fragment fragment;
    private final int requestCode;

    private FragmentPermissionClickListener(Fragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    /**
     * Used by StoragePermissionUtils; the private constructor leaves this as the only way to build
     * one.
     */
    public static View.OnClickListener create(Fragment fragment, final int requestCode) {
        return new FragmentPermissionClickListener(fragment, requestCode);
    }

    @Override
    public void onClick(View view) {
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }
}
