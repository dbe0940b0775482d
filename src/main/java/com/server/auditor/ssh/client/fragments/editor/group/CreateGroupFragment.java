/*
 * Builds a group editor screen for a new group with the creation title. When a parent group id is
 * given, it is stored under the "group_id" argument; otherwise the fragment gets no arguments at
 * all.
 */
package com.server.auditor.ssh.client.fragments.editor.group;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.editor.GroupEditorFragment;

public class CreateGroupFragment extends GroupEditorFragment {

    public static CreateGroupFragment newInstance(@Nullable Long parentGroupId) {
        CreateGroupFragment fragment = new CreateGroupFragment();
        if (parentGroupId != null) {
            Bundle args = new Bundle();
            args.putLong("group_id", parentGroupId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.create_new_group;
    }
}
