/*
 * OK handler of the rename dialog: it copies the edited text into the connection's alias, tells
 * the SessionManager that the connection changed and redraws the tab titles.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.tabs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.session.SessionManager;

final class RenameListener implements DialogInterface.OnClickListener {

    private final TabsController tabs;
    private final EditText editText;
    private final Connection connection;

    private RenameListener(TabsController tabs, EditText editText, Connection connection) {
        this.tabs = tabs;
        this.editText = editText;
        this.connection = connection;
    }

    public static DialogInterface.OnClickListener create(TabsController tabs,
                                                         EditText editText, Connection connection) {
        return new RenameListener(tabs, editText, connection);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is taken as typed, so an empty field stores an empty alias.
        connection.setAlias(editText.getText().toString());
        // The long connection id is narrowed to int for this call.
        SessionManager.getInstance().onConnectionChanged((int) connection.getId());
        // refreshTabs rereads every title, so the renamed tab shows the new alias.
        tabs.refreshTabs();
    }
}
