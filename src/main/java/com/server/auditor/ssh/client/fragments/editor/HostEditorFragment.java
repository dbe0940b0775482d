/*
 * onCreate reads a Connection or a group id from the arguments into fields and editModel,
 * onCreateView builds the section editors and field layouts, and onViewCreated fills them again
 * from those fields; onDestroyView copies the typed values back. The parent group and tags layouts
 * share editModel with the fragment. onSave validates, builds a Host from the views, updates or
 * saves it through HostPersister, links its tags, stores the chain under the saved SSH config id
 * and passes the id to the subclass through onHostSaved.
 */
package com.server.auditor.ssh.client.fragments.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.exceptions.ClientException;
import com.server.auditor.ssh.client.fragments.editor.properties.SshPropertiesEditor;
import com.server.auditor.ssh.client.fragments.editor.properties.TelnetEditorFragment;
import com.server.auditor.ssh.client.hostconfig.ChainHostsPersister;
import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.hostconfig.TagHostLinker;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.widget.editors.HostnameEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

import java.util.ArrayList;

/**
 * Editor of a remote host: address, alias, parent group, tags and the SSH and Telnet sections,
 * each saved only while its check box is on. The fields live in the fragment, so a picker opened
 * over the editor finds them again when the view comes back.
 */
public abstract class HostEditorFragment extends SectionsEditorFragment {

    /**
     * The id stays -1 unless a stored host is loaded, and onSave uses it to choose between update
     * and save.
     */
    protected final HostEditModel editModel = new HostEditModel();
    protected TagsEditorLayout tagsLayout;

    private MaterialEditText aliasEditText;
    private HostnameEditorLayout hostnameEditor;
    private ParentGroupEditorLayout parentGroupEditor;

    /**
     * hostname and the two property objects carry values from one view to the next; editedHost is
     * set only when the loaded connection is a Host.
     */
    private String hostname;
    private Host editedHost;
    private SshProperties sshProperties = new SshProperties();
    private TelnetProperties telnetProperties = new TelnetProperties();

    /**
     * Replaces the fragment's arguments with a bundle holding only the connection, under the
     * connection_bundle key that onCreate reads.
     */
    protected static Fragment attachConnectionArgument(Fragment fragment, Connection connection) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("connection_bundle", connection);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Called with the local id after the tags and the chain are stored and before the screen is
     * popped.
     */
    protected abstract void onHostSaved(long localId);

    private void loadFromConnection(Connection connection) {
        // Only a Host sets the edited host and the parent group, and its group is taken even when
        // it is null. Other connection kinds fill only the address, alias, tags, backspace type
        // and sections.
        if (connection instanceof Host) {
            editedHost = (Host) connection;
            editModel.group = editedHost.getGroup();
            // A host that is not stored yet, such as one made from a known host, has no id.
            if (connection.getId() > 0) {
                editModel.id = connection.getId();
            }
        }
        hostname = connection.getHost();
        editModel.alias = connection.getAlias();
        editModel.tags = TagsEditorLayout.getTagsForConnection(connection);
        editModel.backspaceType = connection.getBackspaceType();
        sshEnabled = connection.getSshProperties() != null;
        telnetEnabled = connection.getTelnetProperties() != null;
        if (sshEnabled) {
            sshProperties = connection.getSshProperties();
            // The chain is looked up by the SSH config's database id, so properties that were
            // never stored load no chain, and onCreate makes an empty one.
            if (sshProperties.getDbId() != null) {
                editModel.chainHosts = AppComponent.getInstance().getChainHostsDBAdapter()
                        .getChainHostAppModelByConfigId(sshProperties.getDbId());
            }
        }
        if (telnetEnabled) {
            telnetProperties = connection.getTelnetProperties();
        }
    }

    /**
     * A host picked from the local network fills the address, and the alias while it is empty.
     * The picker is shown in place of this editor, so the pick goes to the kept fields that the
     * view shows when it comes back.
     */
    private void applyPickedConnection(Connection connection) {
        hostname = connection.getHost();
        if (TextUtils.isEmpty(editModel.alias)) {
            editModel.alias = connection.getAlias();
        }
    }

    protected boolean isValid() {
        // The hostname check runs first and its result is kept, so section errors show together
        // with a hostname error.
        boolean valid = hostnameEditor.validate();
        return validateSections() && valid;
    }

    protected String getHostname() {
        return hostnameEditor.getHostname();
    }

    protected String getAlias() {
        return aliasEditText.getText().toString();
    }

    protected GroupDBModel getParentGroup() {
        return editModel.group;
    }

    protected Boolean isBackspaceEnabled() {
        return editModel.backspaceType;
    }

    @Override
    public void onSave() {
        if (!isValid()) {
            return;
        }
        SshProperties ssh = sshEditor.getProperties();
        TelnetProperties telnet = telnetEditor.getProperties();
        Host host = new Host(getHostname(), getAlias(), ssh, telnet, null, getParentGroup(),
                isBackspaceEnabled());
        HostPersister persister = AppComponent.getInstance().createHostPersister(
                AppComponent.getInstance().getSyncServiceHelper());
        long hostId;
        // When the id is -1, saveHost returns the new id. Otherwise updateHost rewrites the row,
        // and on a ClientException the trace is printed and the method returns, so the tags and
        // the chain are not stored and the editor stays open.
        if (editModel.id != -1) {
            hostId = editModel.id;
            try {
                persister.updateHost(hostId, host);
            } catch (ClientException e) {
                e.printStackTrace();
                return;
            }
        } else {
            hostId = persister.saveHost(host);
        }
        // Links tags to the host id from either branch, using the chips now in the layout.
        TagHostLinker.linkTagsToHost(hostId, tagsLayout.getTagsList());

        // The chain is kept by ssh config id, which the save may have made or changed.
        HostDBModel stored = AppComponent.getInstance().getHostDBAdapter().getItemByLocalId(hostId);
        // The chain is written only when SSH is on, the stored host has an SSH config, and the
        // chain was either stored before or has hosts. For example, a new host with two chained
        // hosts has a null config id and a list of two, so it gets the stored config id and is
        // saved; an empty chain that was never stored is skipped.
        if (ssh != null && stored.getSshConfigId() != null
                && (editModel.chainHosts.getSshConfigId() != null
                || !editModel.chainHosts.getHostList().isEmpty())) {
            editModel.chainHosts.setSshConfigId(stored.getSshConfigId());
            ChainHostsPersister.saveChainHosts(editModel.chainHosts);
        }
        onHostSaved(hostId);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // group_id is read before the connection, so a Host connection's group takes
            // precedence.
            if (args.containsKey("group_id")) {
                editModel.group = AppComponent.getInstance().getGroupDBAdapter()
                        .getItemByLocalId(args.getLong("group_id"));
            }
            Connection connection = args.getParcelable("connection_bundle");
            if (connection != null) {
                loadFromConnection(connection);
            }
        }
        // The chain editor changes this object in place, so it must exist before it opens.
        if (editModel.chainHosts == null) {
            editModel.chainHosts = new ChainingHost(null, new ArrayList<Host>());
        }
        AnalyticsTracker.getInstance().sendScreen(getString(getTitleRes()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.host_editor_fragment, container, false);
        aliasEditText = (MaterialEditText) view.findViewById(R.id.alias_edit_text);
        // The kept fields fill these views, so the views' own saved text must not overwrite them.
        aliasEditText.setSaveEnabled(false);
        // The section editors are rebuilt with every view from the kept editModel.group.
        sshEditor = new SshPropertiesEditor(getActivity(), getFragmentManager(), editModel.group, view);
        telnetEditor = new TelnetEditorFragment(getActivity(), getFragmentManager(), editModel.group, view);

        hostnameEditor = (HostnameEditorLayout) view.findViewById(R.id.hostname_editor_layout);
        // setSaveFromParentEnabled(false) stops Android from restoring this layout's own saved
        // state over the hostname that onViewCreated sets; the tags layout does the same.
        hostnameEditor.setSaveFromParentEnabled(false);
        hostnameEditor.setFragmentManager(getFragmentManager());
        // Turning the chain on or off in the hostname field is passed to the SSH editor together
        // with the address.
        hostnameEditor.setOnChainStateChangedListener((isEnabled, address) -> {
            sshEditor.setChainingHostsEnabled(isEnabled);
            sshEditor.setChainingHostAddress(address);
        });
        hostnameEditor.setOnUriParsed(this::applyPickedConnection);

        parentGroupEditor = (ParentGroupEditorLayout) view.findViewById(R.id.parent_group_editor_layout);
        parentGroupEditor.setDependencies(getFragmentManager(), sshEditor, telnetEditor);
        // The parent group and tags layouts get the same editModel as this fragment.
        parentGroupEditor.setHostEditModel(editModel);

        tagsLayout = (TagsEditorLayout) view.findViewById(R.id.tags_editor_layout);
        tagsLayout.setSaveFromParentEnabled(false);
        tagsLayout.setFragmentManager(getFragmentManager());
        tagsLayout.setHostEditModel(editModel);

        return prepareView(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores in this order: properties before applyConfig in each section, the chain after
        // the SSH config, and the check boxes bound last, once every editor holds its values.
        aliasEditText.setText(editModel.alias);
        sshEditor.setProperties(sshProperties);
        sshEditor.applyConfig();
        sshEditor.setChainingHost(editModel.chainHosts);
        sshEditor.setEditedHost(editedHost);
        telnetEditor.setProperties(telnetProperties);
        telnetEditor.applyConfig();
        hostnameEditor.setHostname(hostname);
        parentGroupEditor.setParentGroup(editModel.group);
        tagsLayout.replaceChips(editModel.tags);

        bindSectionCheckBoxes(view);
    }

    @Override
    public void onDestroyView() {
        // Keeps what was typed: the section editors write it into the kept properties.
        hostname = hostnameEditor.getHostname();
        // Alias and tags are copied into editModel while the views still exist; onViewCreated
        // reads them back.
        editModel.alias = getAlias();
        editModel.tags = tagsLayout.getTagsList();
        super.onDestroyView();
    }
}
