/*
 * Reuses the new local connection editor for an existing connection. newInstance attaches the
 * connection as arguments. onCreate reads it back from "connection_bundle" after the superclass
 * setup and loads it into the form, under the editing title.
 */
package com.server.auditor.ssh.client.fragments.editor.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;

public class EditLocalFragment extends NewLocalFragment {

    public static Fragment newInstance(Connection connection) {
        Fragment host = new EditLocalFragment();
        return attachConnectionArguments(host, connection);
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_local;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Connection connection = getArguments().getParcelable("connection_bundle");
        loadFromConnection(connection);
    }
}
