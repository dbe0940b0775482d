/*
 * Builds a host editor screen for a new host, which can be placed under a group whose id is passed
 * as the "group_id" argument. It reports an analytics event once the host is saved.
 */
package com.server.auditor.ssh.client.fragments.editor.host;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.analytics.events.HostEvents;
import com.server.auditor.ssh.client.fragments.editor.HostEditorFragment;

public class CreateHostFragment extends HostEditorFragment {

    public static CreateHostFragment newInstance(Long id) {
        CreateHostFragment fragment = new CreateHostFragment();
        if (id != null) {
            Bundle args = new Bundle();
            args.putLong("group_id", id);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.new_host_menu_item;
    }

    @Override
    protected void onHostSaved(long localId) {
        HostEvents.trackFirstSshHostCreated(localId);
    }

}
