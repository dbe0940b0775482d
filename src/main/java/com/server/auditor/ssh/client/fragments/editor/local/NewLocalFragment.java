/*
 * Opens the local configuration editor for a new local terminal host under a "new local" title,
 * placing it in a group only when newInstance is given a group id.
 */
package com.server.auditor.ssh.client.fragments.editor.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.localconfig.LocalConfigEditFragment;

/**
 * Editor of a new local terminal host, made in the group that is open.
 */
public class NewLocalFragment extends LocalConfigEditFragment {

    public static Fragment newInstance(Long groupId) {
        NewLocalFragment fragment = new NewLocalFragment();
        // With a null id the fragment gets no arguments at all, so no "group_id" key exists rather
        // than one holding a placeholder value.
        if (groupId != null) {
            Bundle args = new Bundle();
            args.putLong("group_id", groupId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.new_local_menu_item;
    }
}
