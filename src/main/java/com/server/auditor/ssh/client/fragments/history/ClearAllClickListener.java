/*
 * Click listener tied to one HistoryFragment that reopens the clear-all confirmation dialog;
 * ClearConfirmListener uses it as the retry action of its offline snackbar.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.view.View;

final class ClearAllClickListener implements View.OnClickListener {
    private final HistoryFragment fragment;

    private ClearAllClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HistoryFragment fragment) {
        return new ClearAllClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.showClearAllDialog();
    }
}
