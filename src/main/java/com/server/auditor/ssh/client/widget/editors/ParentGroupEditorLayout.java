/*
 * Lets the user pick a parent group and shows it as a breadcrumb path of group titles. A click
 * anywhere on the row opens GroupSelectFragment. The chosen group goes to setParentGroup, which
 * updates the label, writes HostEditModel.group, loads group properties into the two editor
 * fragments, and notifies OnGroupAppliedListener. The list of non-deleted groups is read once at
 * construction, and ancestor paths are resolved against that list. setDependencies and
 * setHostEditModel must be called before the chooser is used or a group is applied.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.editor.HostEditModel;
import com.server.auditor.ssh.client.fragments.picker.GroupSelectFragment;
import com.server.auditor.ssh.client.fragments.editor.properties.SshPropertiesEditor;
import com.server.auditor.ssh.client.fragments.editor.properties.TelnetEditorFragment;

import java.util.ArrayList;
import java.util.List;

public class ParentGroupEditorLayout extends LinearLayout {

    private LinearLayout rootLayout;
    private ImageButton groupChooserButton;
    private TextView groupTextView;
    private SshPropertiesEditor chooserListener;
    private TelnetEditorFragment parentListener;
    private HostEditModel hostEditModel;
    private Long currentGroupId = null;
    private FragmentManager fragmentManager;
    private OnGroupAppliedListener groupAppliedListener;
    private List<GroupDBModel> groups;
    private Context context;

    public ParentGroupEditorLayout(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    public ParentGroupEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }

    public ParentGroupEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initViews();
    }

    private void initViews() {
        rootLayout = (LinearLayout)LayoutInflater.from(context).inflate(
                R.layout.parent_group_item_layout, this);

        groupChooserButton = (ImageButton) rootLayout.findViewById(R.id.group_chooser_image_button);
        groupTextView = (TextView) rootLayout.findViewById(R.id.group_text_view);

        ClickListener clickListener = new ClickListener();
        groupChooserButton.setOnClickListener(clickListener);
        rootLayout.setOnClickListener(clickListener);
        groupTextView.setOnClickListener(clickListener);

        // The path shown reflects groups as they were when the view was built; groups added later
        // are missing from ancestor lookup.
        groups = AppComponent.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted();
    }

    /**
     * Walks up by prepending each group and recursing into its parent. For C inside B inside A,
     * the list grows [C], then [B, C], then [A, B, C]. A group without a parent id, or whose
     * parent is not in the list, ends the walk.
     */
    private void addAncestors(GroupDBModel model, List<GroupDBModel> ancestors) {
        if (groups == null || model == null) {
            return;
        } else {
            ancestors.add(0, model);
        }
        for (GroupDBModel parent : groups) {
            // getParentGroupId() is a Long, so the comparison with the primitive id unboxes it;
            // the null check comes first for that reason.
            if (model.getParentGroupId() != null && parent.getIdInDatabase() == model
                    .getParentGroupId()) {
                addAncestors(parent, ancestors);
            }
        }
    }

    private void showGroupChooser() {
        final GroupSelectFragment groupFragment = new GroupSelectFragment();
        Bundle args = new Bundle();
        // A new group may be created from the picker only when no current group id was given.
        args.putBoolean("can_create_group", currentGroupId == null);
        groupFragment.setArguments(args);
        groupFragment.setCallback(new GroupSelectFragment.GroupSelectedListener() {
            @Override
            public void onGroupSelected(GroupDBModel groupDBModel) {
                setParentGroup(groupDBModel);
                groupFragment.dismiss(fragmentManager);
            }
        }, currentGroupId);

        //prepare group id as current group id
        Long groupId = hostEditModel.group != null && hostEditModel.group.getIdInDatabase() != 0 ? hostEditModel.group.getIdInDatabase() : null;

        // The group already on the edit model is preselected, or nothing when it has no saved id;
        // the current-group id passed to setCallback is handed over separately.
        groupFragment.open(fragmentManager, groupId);
    }

    private class ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            showGroupChooser();
        }
    }

    public void setDependencies(FragmentManager fragmentManager,
                                @Nullable SshPropertiesEditor listener,
                                @Nullable TelnetEditorFragment parentListener) {
        this.fragmentManager = fragmentManager;
        this.chooserListener = listener;
        this.parentListener = parentListener;
    }

    public void setCurrentGroupId(Long currentGroupId) {
        this.currentGroupId = currentGroupId;
    }

    public void setHostEditModel(HostEditModel hostEditModel) {
        this.hostEditModel = hostEditModel;
    }

    public interface OnGroupAppliedListener {
        void onGroupApplied(GroupDBModel group);
    }

    public void setOnGroupAppliedListener(OnGroupAppliedListener groupAppliedListener) {
        this.groupAppliedListener = groupAppliedListener;
    }

    /**
     * Accepts null to clear the label. HostEditModel is updated and listeners are notified in
     * every case, so hostEditModel must already be set.
     */
    public void setParentGroup(final GroupDBModel group) {
        if (groupTextView != null) {
            groupTextView.setTag(group);
            if (group == null) {
                groupTextView.setText("");
            } else {
                List<GroupDBModel> ancestors = new ArrayList<>();
                addAncestors(group, ancestors);
                StringBuffer sb = new StringBuffer();
                for (GroupDBModel m : ancestors) {
                    // Titles are joined with an angle-bracket separator, so [A, B, C] becomes "A ❯
                    // B ❯ C".
                    if (sb.length() != 0) {
                        sb.append(" \u276f ");
                    }
                    sb.append(m.getTitle());
                }
                groupTextView.setText(sb);
                // A group with a saved database id is drawn in black; one with id 0 or below, not
                // yet stored, uses the hint colour.
                if (group.getIdInDatabase() > 0) {
                    groupTextView.setTextColor(Color.BLACK);
                } else {
                    groupTextView.setTextColor(getResources().getColor(R.color.label_like_hint_text_color));
                }
            }
        }
        hostEditModel.group = group;
        // Group properties are pushed only when both editor callbacks were supplied to
        // setDependencies; with either null this step is skipped and only the applied-group
        // listener runs.
        if (context != null && chooserListener != null && parentListener != null) {
            chooserListener.loadGroupProperties(group);
            parentListener.loadProperties(group);
        }
        if (groupAppliedListener != null) {
            groupAppliedListener.onGroupApplied(group);
        }
    }
}
