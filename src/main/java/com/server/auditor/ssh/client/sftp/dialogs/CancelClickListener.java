/*
 * Handles taps on the loading overlay: when the fragment was marked cancelable it calls the
 * fragment's cancel callback, if one is set, and then removes the overlay; otherwise the tap does
 * nothing.
 */
package com.server.auditor.ssh.client.sftp.dialogs;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    private final SftpLoadingFragment fragment;

    private CancelClickListener(SftpLoadingFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SftpLoadingFragment sftpLoadingFragment) {
        return new CancelClickListener(sftpLoadingFragment);
    }

    @Override
    public void onClick(View v) {
        if (fragment.cancelable) {
            if (fragment.cancelListener != null)
                fragment.cancelListener.onCancel();
            fragment.hide(fragment.getFragmentManager());
        }
    }
}
