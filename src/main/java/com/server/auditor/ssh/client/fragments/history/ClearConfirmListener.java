/*
 * Handles both buttons of the clear-all confirmation dialog built in
 * HistoryFragment.showClearAllDialog. On OK, a signed-out user's local history is deleted right
 * away. A signed-in user with network gets both the local delete and a server delete through the
 * sync service helper. A signed-in user offline gets a snackbar whose action reopens the dialog.
 * Every OK press posts a HistoryRefreshEvent so the fragment reloads.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.util.EventBusHolder;

final class ClearConfirmListener implements DialogInterface.OnClickListener {
    private final HistoryFragment fragment;

    private ClearConfirmListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(HistoryFragment fragment) {
        return new ClearConfirmListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (!AppSession.getInstance().isLoggedIn()) {
                AppComponent.getInstance().getHistoryApiAdapter().deleteAllItems();
            } else if (AppUtils.isNetworkAvailable(fragment.getActivity())) {
                AppComponent.getInstance().getHistoryApiAdapter().deleteAllItems();
                AppComponent.getInstance().getSyncServiceHelper().deleteAllHistory();
            } else {
                // getView is null once the fragment's view is gone, and the snackbar is then
                // skipped.
                View view = fragment.getView();
                if (view != null) {
                    Snackbar.make(view, R.string.history_snackbar_message, Snackbar.LENGTH_LONG)
                            .setAction(R.string.history_snackbar_action, ClearAllClickListener.create(fragment))
                            .show();
                }
            }

            EventBusHolder.getEventBus().post(new HistoryRefreshEvent());
        }

        // Reached for Cancel too, since the same listener serves both buttons.
        dialog.cancel();
        dialog.dismiss();
    }
}
