/*
 * Loads the group named by the arguments into fields in onCreate, builds the views and section
 * editors anew in onCreateView, and fills them from those fields in onViewCreated. onDestroyView
 * copies the typed title back, so it survives while another screen replaces the view. onSave
 * checks the title and sections, builds a GroupDBModel from the views, hands it to GroupPersister
 * and leaves the screen. sshEnabled, telnetEnabled, sshEditor and telnetEditor are shared with
 * SectionsEditorFragment.
 */
package com.server.auditor.ssh.client.fragments.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.fragments.editor.properties.SshPropertiesEditor;
import com.server.auditor.ssh.client.fragments.editor.properties.TelnetEditorFragment;
import com.server.auditor.ssh.client.hostconfig.GroupPersister;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;

/**
 * Editor of a group: its name, parent group and the SSH and Telnet settings its hosts inherit,
 * each section saved only while its check box is on.
 */
public abstract class GroupEditorFragment extends SectionsEditorFragment {

    /**
     * Handed to the parent group editor in onCreateView; its group field is the parent that is
     * shown and saved.
     */
    private final HostEditModel editModel = new HostEditModel();
    /**
     * Null for a new group; otherwise the stored row, whose id onSave copies into the model it
     * saves.
     */
    private GroupDBModel editedGroup;
    private String title;
    private SshProperties sshProperties = new SshProperties();
    private TelnetProperties telnetProperties = new TelnetProperties();

    private MaterialEditText titleEditText;
    private ParentGroupEditorLayout parentGroupEditor;

    private void loadGroup(GroupDBModel group) {
        AppComponent component = AppComponent.getInstance();
        editedGroup = group;
        title = group.getTitle();
        // editModel.group is replaced only when the group has a parent, so a group without one
        // keeps the value that group_id set.
        if (group.getParentGroupId() != null) {
            editModel.group = component.getGroupDBAdapter().getItemByLocalId(group.getParentGroupId());
        }
        // A section counts as on when the group has a config row for it; its settings then come
        // from that row, and otherwise the empty defaults from the field initialisers stay.
        sshEnabled = group.getSshConfigId() != null;
        if (sshEnabled) {
            sshProperties = component.getSshConfigDBAdapter().getItemByLocalId(group.getSshConfigId())
                    .convertToSshConfig();
        }
        telnetEnabled = group.getTelnetConfigId() != null;
        if (telnetEnabled) {
            TelnetRemoteConfigDBModel config = component.getTelnetConfigDBAdapter()
                    .getItemByLocalId(group.getTelnetConfigId());
            // The identity is loaded here because the Telnet model has no conversion; a null id or
            // a missing row gives a null identity.
            IdentityDBModel identity = config.getIdentityId() == null ? null
                    : component.getIdentityDBAdapter().getItemByLocalId(config.getIdentityId());
            telnetProperties = new TelnetProperties(config.getIdInDatabase(), config.getColorScheme(),
                    config.getFontSize(), config.getCharset(), config.getPort(),
                    identity == null ? null : identity.convertToIdentity());
        }
    }

    private boolean isValid() {
        // The title check runs before validateSections and its result is kept, so title and
        // section errors show together in one pass.
        boolean valid = new MaterialEditTextValidator(titleEditText)
                .validate(R.string.required_field, value -> !TextUtils.isEmpty((String) value));
        return validateSections() && valid;
    }

    @Override
    public void onSave() {
        if (!isValid()) {
            return;
        }
        // Built anew from the views; copying the edited row's id ties the model to the existing
        // group, while for a new group no id is set.
        GroupDBModel group = new GroupDBModel(titleEditText.getText().toString());
        if (editedGroup != null) {
            group.setIdInDatabase(editedGroup.getIdInDatabase());
        }
        group.setParentGroupId(editModel.group == null ? null : editModel.group.getIdInDatabase());
        group.setSshConfig(sshEditor.getProperties());
        group.setTelnetConfig(telnetEditor.getProperties());
        new GroupPersister(getActivity(), null, AppComponent.getInstance().getSyncServiceHelper())
                .saveGroup(group);
        // Returns to the screen that opened the editor once the group has been handed to the
        // persister.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // group_id is read before edit_group_model_id, so a stored parent of the edited group
            // wins; for example, group_id 3 with an edited group whose parent is 7 leaves 7.
            if (args.containsKey("group_id")) {
                editModel.group = AppComponent.getInstance().getGroupDBAdapter()
                        .getItemByLocalId(args.getLong("group_id"));
            }
            if (args.containsKey("edit_group_model_id")) {
                GroupDBModel group = AppComponent.getInstance().getGroupDBAdapter()
                        .getItemByLocalId(args.getLong("edit_group_model_id"));
                if (group != null) {
                    loadGroup(group);
                }
            }
        }
        AnalyticsTracker.getInstance().sendScreen(getString(getTitleRes()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.group_editor_fragment, container, false);
        titleEditText = (MaterialEditText) view.findViewById(R.id.alias_edit_text);
        // The kept title fills this view, so its own saved text must not overwrite it.
        titleEditText.setSaveEnabled(false);
        // The section editors are rebuilt with each view and take editModel.group as their parent
        // group.
        sshEditor = new SshPropertiesEditor(getActivity(), getFragmentManager(), editModel.group, view);
        // Chains belong to hosts, not to groups.
        sshEditor.setChainingHostsVisibility(View.GONE);
        telnetEditor = new TelnetEditorFragment(getActivity(), getFragmentManager(), editModel.group, view);

        parentGroupEditor = (ParentGroupEditorLayout) view.findViewById(R.id.parent_group_editor_layout);
        parentGroupEditor.setDependencies(getFragmentManager(), sshEditor, telnetEditor);
        parentGroupEditor.setHostEditModel(editModel);
        // The picker leaves out the group itself, so it cannot become its own parent.
        parentGroupEditor.setCurrentGroupId(editedGroup == null ? null : editedGroup.getIdInDatabase());

        return prepareView(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setProperties comes before applyConfig in each section, and the check boxes are bound
        // last, once both editors hold their values.
        titleEditText.setText(title);
        sshEditor.setProperties(sshProperties);
        sshEditor.applyConfig();
        telnetEditor.setProperties(telnetProperties);
        telnetEditor.applyConfig();
        parentGroupEditor.setParentGroup(editModel.group);

        bindSectionCheckBoxes(view);
    }

    @Override
    public void onDestroyView() {
        // Read while the view still exists, so onViewCreated can put the typed title back when the
        // view is built again.
        title = titleEditText.getText().toString();
        super.onDestroyView();
    }
}
