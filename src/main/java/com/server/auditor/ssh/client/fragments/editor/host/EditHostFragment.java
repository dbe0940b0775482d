/*
 * Builds a host editor screen for an existing connection, attached as arguments by the inherited
 * helper. It reports the time before a host was first edited after each save.
 */
package com.server.auditor.ssh.client.fragments.editor.host;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.analytics.events.HostEvents;
import com.server.auditor.ssh.client.fragments.editor.HostEditorFragment;
import com.server.auditor.ssh.client.models.connections.Connection;

public class EditHostFragment extends HostEditorFragment {


    public static Fragment newInstance(Connection connection) {
        Fragment host = new EditHostFragment();
        return attachConnectionArgument(host, connection);
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_host_menu_item;
    }

    @Override
    protected void onHostSaved(long localId) {
        // The activity is handed to the tracker; the saved host's local id is not used here.
        FragmentActivity fragmentActivity = getActivity();
        HostEvents.trackTimeBeforeEditedHostFirstTime(fragmentActivity);
    }
}
