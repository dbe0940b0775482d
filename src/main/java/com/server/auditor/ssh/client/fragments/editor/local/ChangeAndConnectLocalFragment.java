/*
 * Edits a local terminal connection and saves the result as a host, then closes the screen.
 * onCreate runs the superclass setup and then loads the connection stored under
 * "connection_bundle". onSave applies the local path and builds a host whose hostname is the local
 * alias hint. The alias falls back to that same hint when empty. The host is persisted, its tags
 * are linked to the returned id, and the back stack is popped.
 */
package com.server.auditor.ssh.client.fragments.editor.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.fragments.localconfig.LocalConfigEditFragment;
import com.server.auditor.ssh.client.hostconfig.TagHostLinker;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;

public class ChangeAndConnectLocalFragment extends LocalConfigEditFragment {

    public static Fragment newInstance(Connection connection) {
        Fragment host = new ChangeAndConnectLocalFragment();
        return attachConnectionArguments(host, connection);
    }

    @Override
    public int getTitleRes() {
        return R.string.change_and_connect_fragment;
    }

    @Override
    public void onSave() {
        applyLocalPath();
        // Only the local properties slot is filled; SSH and telnet are null, and the backspace
        // type comes straight from the edit model.
        Host currentLocalhost = new Host(getString(R.string.local_alias_hint),
                TextUtils.isEmpty(getAlias()) ? getString(R.string.local_alias_hint) : getAlias(),
                null, null, hostModel.localProperties, getParentGroup(), hostModel.backspaceType);
        int hostId = new HostPersister(
                AppComponent.getInstance().getSyncServiceHelper()).saveHost(
                currentLocalhost);
        TagHostLinker.linkTagsToHost(hostId, tagsEditor.getTagsList());
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, as newInstance sets them; a fragment created without
        // arguments throws here.
        Connection connection = getArguments().getParcelable("connection_bundle");
        loadFromConnection(connection);
    }
}
