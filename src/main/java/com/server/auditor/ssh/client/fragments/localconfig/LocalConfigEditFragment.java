/*
 * Abstract editor screen for a local-terminal host entry: it inflates the local config layout,
 * wires font, charset, parent-group, tags and snippet sub-editors plus a shell spinner and path
 * field, and saves the result as a Host. Lifecycle order matters: onCreate may preload
 * hostModel.group from the "group_id" argument, onCreateView runs initViews then setupViews, and
 * onViewCreated runs populateFields, which pushes everything held in hostModel into the views. The
 * spinner and path field share shellType: picking an item updates the hint, and typing forces
 * CUSTOM. onSave validates, writes the chosen path into the local properties, creates or updates
 * the host, marks it as Android, links tags and leaves the screen.
 */
package com.server.auditor.ssh.client.fragments.localconfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.exceptions.ClientException;
import com.server.auditor.ssh.client.fragments.editor.BaseEditorFragment;
import com.server.auditor.ssh.client.fragments.editor.HostEditModel;
import com.server.auditor.ssh.client.groupconfig.GroupConnectionResolver;
import com.server.auditor.ssh.client.groupconfig.GroupSshConfigurator;
import com.server.auditor.ssh.client.groupconfig.GroupTelnetConfigurator;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.hostconfig.TagHostLinker;
import com.server.auditor.ssh.client.util.shell.ShellPathProvider;
import com.server.auditor.ssh.client.util.TextWatcherAdapter;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.FontEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.SnippetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

/**
 * Subclasses supply the title resource and view preparation inherited from BaseEditorFragment;
 * this class reacts to group changes through onGroupApplied.
 */
public abstract class LocalConfigEditFragment extends BaseEditorFragment implements Countable, ParentGroupEditorLayout.OnGroupAppliedListener {

    protected MaterialEditText aliasEditText;

    protected TagsEditorLayout tagsEditor;
    protected ParentGroupEditorLayout parentGroupEditor;
    private FontEditorLayout fontEditor;
    private CharsetEditorLayout charsetEditor;
    private SnippetEditorLayout snippetEditor;
    private MaterialEditText pathEditText;
    private Spinner shellSpinner;
    private MaterialEditTextValidator validator;
    /**
     * Shared by reference with parentGroupEditor and tagsEditor, so their edits land in the same
     * model that onSave reads.
     */
    protected HostEditModel hostModel = new HostEditModel();
    /**
     * Mirrors the spinner selection; the BASH default matches the initial selection made in
     * setupShellSpinner.
     */
    private LocalShellType shellType = LocalShellType.BASH;

    /**
     * Replaces any existing arguments with a bundle holding only the connection under
     * "connection_bundle".
     */
    protected static Fragment attachConnectionArguments(Fragment fr, Connection connection) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("connection_bundle", connection);
        fr.setArguments(arguments);
        return fr;
    }

    @Nullable
    private GroupDBModel findParentGroup(Connection connection) {
        HostDBModel hostEntity = AppComponent.getInstance().getHostDBAdapter().getItemByLocalId(connection.getId());
        if (hostEntity != null && hostEntity.getGroupId() != null) {
            return AppComponent.getInstance().getGroupDBAdapter().getItemByLocalId(hostEntity.getGroupId());
        }
        return null;
    }

    private void setupShellSpinner() {
        // Spinner positions are turned into LocalShellType via fromIndex, so the LocalTerminal
        // array must list entries in enum order: SH, BASH, CUSTOM.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.headerspiner,
                getActivity().getResources().getStringArray(R.array.LocalTerminal));
        adapter.setDropDownViewResource(R.layout.simple_list_item);

        shellSpinner.setAdapter(adapter);
        shellSpinner.setSelection(LocalShellType.BASH.ordinal());

        AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                shellType = LocalShellType.fromIndex(position);
                pathEditText.setHint(shellType.getHint());
                // Choosing SH or BASH clears the text so getPathInput falls back to that shell's
                // default path; CUSTOM keeps whatever was typed.
                if (shellType != LocalShellType.CUSTOM) {
                    pathEditText.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        shellSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    private void setupPathValidator() {
        validator = new MaterialEditTextValidator(pathEditText);
    }

    private void setupPathListener() {
        pathEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of inserted characters, so deletions and the clearing done
                // by the spinner listener (count 0) do not flip the type back to CUSTOM, which
                // avoids a loop between the two listeners.
                if (count > 0) {
                    shellType = LocalShellType.CUSTOM;
                    shellSpinner.setSelection(shellType.ordinal());
                }
            }
        });
    }

    @Override
    public void onGroupApplied(GroupDBModel groupDBModel) {
        applyGroupDefaults(groupDBModel);
    }

    public void setLocalProperties(LocalProperties localProperties) {
        hostModel.localProperties = localProperties;
    }

    public void setAlias(String alias) {
        hostModel.alias = alias;
        aliasEditText.setText(alias);
    }

    @Override
    public void onSave() {
        if (validateInput()) {
            applyLocalPath();

            // An empty alias falls back to the local alias hint string, which is also passed as
            // the first constructor argument.
            Host host = new Host(getString(R.string.local_alias_hint),
                    TextUtils.isEmpty(getAlias()) ? getString(R.string.local_alias_hint) : getAlias(), null, null,
                    hostModel.localProperties, getParentGroup(), hostModel.backspaceType);

            long currentId;
            // An id of -1 marks a new host; loadFromConnection sets a real id only for Host
            // instances.
            if (hostModel.id != -1) {
                currentId = hostModel.id;
                host.setId(currentId);
                try {
                    new HostPersister(AppComponent.getInstance().getSyncServiceHelper()).updateHost(currentId, host);
                } catch (ClientException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                currentId = new HostPersister(AppComponent.getInstance().getSyncServiceHelper()).saveHost(host);
            }

            // Reloads the stored row for the id just written so the OS type can be set to android
            // and pushed through the hosts API adapter.
            HostDBModel hostDBModel = AppComponent.getInstance().getHostDBAdapter().getItemByLocalId(currentId);
            hostDBModel.setOsModelType(OsIconProvider.OsModelType.android);
            AppComponent.getInstance().getHostsApiAdapter().putItem(hostDBModel);

            TagHostLinker.linkTagsToHost(currentId, tagsEditor.getTagsList());
            // Back navigation happens only after the host, its OS type and its tags are all
            // written.
            getFragmentManager().popBackStack();
        }
    }

    protected void initViews(View rootView) {
        aliasEditText = (MaterialEditText) rootView.findViewById(R.id.alias_edit_text);
        fontEditor = (FontEditorLayout) rootView.findViewById(R.id.local_font_editor_layout);
        // The sub-editors receive the fragment manager with null for their other dependencies,
        // since a local entry has no remote config of its own.
        fontEditor.setup(getFragmentManager(), null);

        charsetEditor = (CharsetEditorLayout) rootView.findViewById(R.id.local_charset_editor_layout);
        charsetEditor.setFragmentAndGroup(getFragmentManager(), null);

        parentGroupEditor = (ParentGroupEditorLayout) rootView.findViewById(R.id.parent_group_editor_layout);
        parentGroupEditor.setDependencies(getFragmentManager(), null, null);
        parentGroupEditor.setHostEditModel(hostModel);
        parentGroupEditor.setOnGroupAppliedListener(this);

        tagsEditor = (TagsEditorLayout) rootView.findViewById(R.id.tags_editor_layout);
        tagsEditor.setFragmentManager(getFragmentManager());
        tagsEditor.setHostEditModel(hostModel);

        snippetEditor = (SnippetEditorLayout) rootView.findViewById(R.id.snippet_editor_layout);
        snippetEditor.setHostModels(getFragmentManager(), null);

        pathEditText = (MaterialEditText) rootView.findViewById(R.id.path_local_edit_text);
        shellSpinner = (Spinner) rootView.findViewById(R.id.localTerminalSpinner);
    }

    /**
     * Precondition: hostModel.localProperties must be non-null, as populateFields ensures. Group
     * values fill in only what the host lacks: charset when empty, font and color when either is
     * missing; the group's startup snippet is merged every time properties were found.
     */
    public void applyGroupDefaults(GroupDBModel groupDBModel) {
        if (groupDBModel != null) {
            ConnectionProperties connectionProperties = null;

            ConnectionType connectionType = GroupConnectionResolver.getConnectionTypeByGroupId(groupDBModel.getIdInDatabase());
            switch (connectionType) {
                // No break, so a group configured for both protocols takes its SSH properties.
                case both_ssh_telnet:
                    // Both SSH and telnet.
                case ssh:
                    connectionProperties = GroupSshConfigurator.getSshPropertiesForGroup(groupDBModel.getIdInDatabase());
                    break;
                case telnet:
                    connectionProperties = GroupTelnetConfigurator.getTelnetPropertiesForGroup(groupDBModel.getIdInDatabase());
                    break;
                default:
                    break;
            }

            if (connectionProperties != null) {
                if (TextUtils.isEmpty(hostModel.localProperties.getCharset())) {
                    charsetEditor.setCharset(connectionProperties.getCharset(), true);
                }
                if (hostModel.localProperties.getFontSize() == null || TextUtils.isEmpty(hostModel.localProperties.getColorScheme())) {
                    fontEditor.setFontSizeAndColor(connectionProperties.getColorScheme());
                }
                snippetEditor.setMergeStartupSnippet(connectionProperties.getStartupSnippet());
            }
        }
    }

    public void loadFromConnection(Connection connection) {
        if (connection instanceof Host) {
            hostModel.id = connection.getId();
        }

        // The model is only filled here; the views show these values only when populateFields runs
        // afterwards.
        setLocalProperties(connection.getLocalProperties());
        hostModel.alias = connection.getAlias();
        hostModel.tags = TagsEditorLayout.getTagsForConnection(connection);
        // The local shell path is carried in osModelType; it stays null when the connection has no
        // local properties.
        hostModel.osModelType = connection.getLocalProperties() != null ? connection.getLocalProperties().getLocalPath() : null;
        hostModel.group = findParentGroup(connection);
        hostModel.backspaceType = connection.getBackspaceType();
    }


    public void setColorScheme(String colorScheme) {
        hostModel.localProperties.setColorScheme(colorScheme);
    }

    /**
     * Maps a path to a spinner index: the sh hint string gives 0 (SH), the bash path or an empty
     * value gives 1 (BASH), anything else gives 2 (CUSTOM) and is written into the path field. For
     * example, a path of "/data/mysh" selects index 2 and shows that text.
     */
    protected void setPath(String path) {
        hostModel.osModelType = path;
        // The spinner is null before initViews, in which case only the model is updated.
        if (shellSpinner != null) {
            int shellIndex;

            if (getString(R.string.path_local_sh_hint).equals(path)) {
                shellIndex = 0;
            } else {
                if (ShellPathProvider.getPath(getActivity(), "bash_bin").equals(path) || TextUtils.isEmpty(path)) {
                    shellIndex = 1;
                } else {
                    shellIndex = 2;
                    // Setting the text also fires the path listener, which itself switches to
                    // CUSTOM; the explicit selection below keeps the state consistent either way.
                    pathEditText.setText(path);
                }
            }
            shellSpinner.setSelection(shellIndex);
            shellType = LocalShellType.fromIndex(shellIndex);
        }
    }

    protected void setupViews() {
        aliasEditText.setHint(R.string.local_alias_hint);

        setupShellSpinner();
        // The listener is added after the spinner is set up, so the initial BASH selection cannot
        // be mistaken for typed input.
        setupPathListener();
        setupPathValidator();
    }

    protected void populateFields() {
        // Guarantees localProperties is non-null for every later step and for applyGroupDefaults.
        if (hostModel.localProperties == null) {
            setLocalProperties(new LocalProperties());
        }
        setAlias(hostModel.alias);

        snippetEditor.setConfig(hostModel.localProperties);
        snippetEditor.setStartupSnippet(hostModel.localProperties.getStartupSnippet(), false, false);

        setColorScheme(hostModel.localProperties.getColorScheme());

        Integer fontSize = hostModel.localProperties.getFontSize();
        // A stored font size of 0 is treated as unset, so a value of 0 becomes null before the
        // font editor reads it.
        if (fontSize != null && fontSize == 0) {
            fontSize = null;
        }
        hostModel.localProperties.setFontSize(fontSize);
        
        parentGroupEditor.setHostEditModel(hostModel);
        charsetEditor.setConfig(hostModel.localProperties);
        charsetEditor.setCharset(hostModel.localProperties.getCharset(), false);
        fontEditor.setConfig(hostModel.localProperties);
        fontEditor.setFontSizeAndColor(hostModel.localProperties.getColorScheme());
        tagsEditor.replaceChips(hostModel.tags);

        // An empty stored path leaves the spinner on its BASH default.
        if (!TextUtils.isEmpty(hostModel.osModelType)) {
            setPath(hostModel.osModelType);
        }
        
        // Applied last so the group editor sees a fully populated model.
        if (hostModel.group != null) {
            parentGroupEditor.setParentGroup(hostModel.group);
        }
    }

    protected void applyLocalPath() {
        // Guards against onSave running before populateFields has created the properties.
        if (hostModel.localProperties == null) {
            setLocalProperties(new LocalProperties());
        }
        hostModel.localProperties.setLocalPath(getPathInput());
    }


    public String getAlias() {
        return aliasEditText.getText().toString();
    }


    public GroupDBModel getParentGroup() {
        return hostModel.group;
    }

    protected String getPathInput() {
        // An empty field falls back by selected item id, which ArrayAdapter reports as the
        // position: 0 gives the sh hint path, 1 the bash path, and CUSTOM stays empty, which
        // validateInput rejects beforehand.
        String path = pathEditText.getEditableText().toString();

        if (TextUtils.isEmpty(path)) {
            if (shellSpinner.getSelectedItemId() == 0) {
                path = getString(R.string.path_local_sh_hint);
            } else if (shellSpinner.getSelectedItemId() == 1) {
                path = ShellPathProvider.getPath(getActivity(), "bash_bin");
            }
        }
        return path;
    }

    protected boolean validateInput() {
        // Fails only when CUSTOM is chosen with an empty path; the field then shows the
        // required-field message.
        return validator.validate(R.string.required_field, new ValidationRule<String>() {
            @Override
            public boolean isValid(String value) {
                return !(shellType == LocalShellType.CUSTOM && TextUtils.isEmpty(value));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getLong yields 0 when the key is absent, so a lookup is made whenever arguments
            // exist, including bundles built by attachConnectionArguments.
            final Long groupId = args.getLong("group_id");
            hostModel.group = AppComponent.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
        }
        // The screen name comes from the subclass's title resource.
        AnalyticsTracker.getInstance().sendScreen(getString(getTitleResId()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.local_config_editor_fragment, container, false);
        // initViews must run first because setupViews uses the views it assigns.
        initViews(rootView);
        setupViews();
        return prepareView(rootView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the views exist, so every sub-editor can receive the model values.
        populateFields();
    }
}
