/*
 * Builds a group editor screen for an existing group with the editing title. The group id is
 * stored under the "edit_group_model_id" argument.
 */
package com.server.auditor.ssh.client.fragments.editor.group;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.editor.GroupEditorFragment;

public class EditGroupFragment extends GroupEditorFragment {

    private static final String EDIT_GROUP_MODEL_ID = "edit_group_model_id";

    /**
     * The id is required: it is unboxed into putLong, so passing null throws a
     * NullPointerException.
     */
    public static EditGroupFragment newInstance(Long id) {
        EditGroupFragment fragment = new EditGroupFragment();
        Bundle args = new Bundle();
        args.putLong(EDIT_GROUP_MODEL_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_group_fragment;
    }

}
