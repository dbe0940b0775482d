/*
 * Static helpers for history entries. They build the bundle of display strings behind the details
 * view model and convert database rows into UsedHost objects. They also show the delete
 * confirmation and compare two stored connections by their visible fields. The delete path touches
 * both the local and the cached remote history tables, and which one depends on the sync setting.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.util.DateTimeUtils;
import com.server.auditor.ssh.client.dialogs.ConfirmDialogBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryUtils {

    /**
     * Parses the connection's creation timestamp and stores three strings: a relative time, a
     * clock time, and a title formatted from the display name, the clock time and the relative
     * time. The key names must match those read in HistoryItemViewModel.
     */
    public static Bundle createItemBundle(Context context, Connection connection) {
        Bundle dateBundle = new Bundle();
        Date date = DateTimeUtils.parseTimestamp(connection.getCreatedAt());

        String relativeTime = DateTimeUtils.formatRelativeTime(date.getTime()).toString();
        dateBundle.putString("relative_date", relativeTime);

        String historyTime = DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_TIME);
        dateBundle.putString("history_time", historyTime);

        String title = connection.getAlias();
        // A null or empty alias falls back to the host address as the displayed name.
        if (TextUtils.isEmpty(title)) {
            title = connection.getHost();
        }

        dateBundle.putCharSequence("history_item_title",
                String.format(context.getString(R.string.history_item_title_related), title,
                        historyTime, relativeTime));
        return dateBundle;
    }

    /**
     * Creates one UsedHost per model, in the same order. An empty input gives an empty list.
     */
    public static List<UsedHost> toUsedHosts(List<LastConnectionDbModel> models) {
        List<UsedHost> items = new ArrayList<>();
        for (LastConnectionDbModel model : models) {
            items.add(new UsedHost(model));
        }
        return items;
    }

    /**
     * Both buttons share one listener, and only the positive button deletes anything. A successful
     * delete also pops the fragment's back stack.
     */
    public static void showDeleteDialog(final Fragment fragment, final UsedHost host) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        ConfirmDialogBuilder confirm = new ConfirmDialogBuilder(builder);

        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LastConnectionDBAdapter localLastConnectionAdapter = AppComponent.getInstance().getLastConnectionDBAdapter();
                    LastConnectionDBAdapter remoteLastConnectionAdapter = AppComponent.getInstance().getLastConnectionCacheDBAdapter();

                    LastConnectionDbModel localItem = localLastConnectionAdapter.getItemByLocalId(host.getId());

                    // With sync enabled, the remote record is not removed outright: it is stored
                    // locally with status 2, then dropped from the remote table. Without sync, or
                    // when the entry has no remote record yet, the local row is removed directly.
                    LastConnectionDbModel remoteItem = AppSession.getInstance().isSyncEnabled()
                            ? remoteLastConnectionAdapter.getItemByRemoteId(host.getRemoteId()) : null;
                    if (remoteItem != null) {
                        remoteItem.setStatus(2);
                        AppComponent.getInstance().getLastConnectionDBAdapter().add(remoteItem);
                        // The row is removed from the cache table by its server id, after the copy
                        // with the new status has been saved in the local table.
                        remoteLastConnectionAdapter.removeItemByRemoteId(remoteItem.getIdOnServer());
                    } else {
                        localLastConnectionAdapter.removeItemByLocalId(localItem.getId());
                    }

                    fragment.getFragmentManager().popBackStack();
                }
                // Runs for both buttons, so the dialog closes whichever was pressed.
                dialog.cancel();
                dialog.dismiss();
            }
        };

        confirm.withAlias(host.getAlias())
                .setPositiveButton(R.string.ok, onClickListener)
                .setNegativeButton(R.string.cancel, onClickListener)
                .create()
                .show();
    }

    /**
     * Compares only title, user name, host and port. TextUtils.equals treats two nulls as equal,
     * and the port check does the same: null against null matches, while 22 against null does not.
     */
    public static boolean isSameConnection(LastConnectionDbModel model1, LastConnectionDbModel model2) {
        return TextUtils.equals(model1.getTitle(), model2.getTitle()) &&
               TextUtils.equals(model1.getUserName(), model2.getUserName()) &&
               TextUtils.equals(model1.getHost(), model2.getHost()) &&
               (model1.getPort() != null ? model1.getPort().equals(model2.getPort()) : model2.getPort() == null);
    }
}
