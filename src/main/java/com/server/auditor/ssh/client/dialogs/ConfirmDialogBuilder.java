package com.server.auditor.ssh.client.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills an alert dialog builder with the texts of the app's confirmation questions; the caller adds
 * the buttons.
 */
public class ConfirmDialogBuilder {

    /**
     * Every method sets values on this one builder and returns it, so a later call replaces the
     * title and message set by an earlier one.
     */
    private final AlertDialog.Builder mBuilder;
    private final Context mContext;

    public ConfirmDialogBuilder(AlertDialog.Builder builder) {
        mBuilder = builder;
        mContext = builder.getContext();
    }

    /**
     * A plain "are you sure" question.
     */
    public AlertDialog.Builder getBuilder() {
        // The message methods go through here, so they all carry this default title.
        return mBuilder.setTitle(R.string.default_dialog_alert_title);
    }

    public AlertDialog.Builder setView(View view) {
        return getBuilder().setView(view);
    }

    /**
     * Asks whether to delete the groups with their hosts and subgroups.
     */
    public AlertDialog.Builder build() {
        return getBuilder().setMessage(R.string.confirm_delete_groups_message);
    }

    /**
     * Asks whether to delete the entry with this alias.
     */
    public AlertDialog.Builder withAlias(String alias) {
        // A null alias becomes "" so that the formatted message does not show the word "null".
        return getBuilder().setMessage(mContext.getString(R.string.confirm_delete_item_message,
                TextUtils.isEmpty(alias) ? "" : alias));
    }

    /**
     * Asks whether to delete the key, naming the hosts that still log in with it.
     */
    public AlertDialog.Builder buildDialog(String keyLabel, List<Connection> connections) {
        List<String> names = new ArrayList<>();
        for (Connection connection : connections) {
            // A host without an alias is named by its address.
            names.add(TextUtils.isEmpty(connection.getAlias()) ? connection.getHost()
                    : connection.getAlias());
        }
        // An empty list of connections joins to "", and the message is still built.
        return getBuilder().setMessage(mContext.getString(R.string.confirm_delete_key_message,
                keyLabel, TextUtils.join(", ", names)));
    }

    /**
     * Tells that the account is blocked after too many failed logins.
     */
    public AlertDialog.Builder buildAuthBlockedDialog() {
        // This message uses its own title and does not go through getBuilder.
        return mBuilder.setTitle(R.string.auth_blocked_title).setMessage(R.string.auth_blocked_message);
    }
}
