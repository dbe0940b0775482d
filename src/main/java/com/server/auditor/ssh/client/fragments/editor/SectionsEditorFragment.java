package com.server.auditor.ssh.client.fragments.editor;

import android.view.View;
import android.widget.CheckBox;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.editor.properties.SshPropertiesEditor;
import com.server.auditor.ssh.client.fragments.editor.properties.TelnetEditorFragment;

/**
 * Base of the host and group editors: their SSH and Telnet sections, each shown, checked and
 * saved only while its check box is on.
 */
public abstract class SectionsEditorFragment extends BaseEditorFragment {

    protected SshPropertiesEditor sshEditor;
    protected TelnetEditorFragment telnetEditor;
    protected boolean sshEnabled = true;
    protected boolean telnetEnabled = false;

    /**
     * Expands each editor and shows or hides its port, identity and expandable rows to match its
     * flag. The editors must be set and the view must exist, since this reads getView().
     */
    private void applySectionStates() {
        sshEditor.setExpanded(sshEnabled);
        telnetEditor.setExpanded(telnetEnabled);
        int sshVisibility = sshEnabled ? View.VISIBLE : View.GONE;
        getView().findViewById(R.id.ssh_port_layout).setVisibility(sshVisibility);
        getView().findViewById(R.id.ssh_identity_editor_layout).setVisibility(sshVisibility);
        getView().findViewById(R.id.expandable_ssh).setVisibility(sshVisibility);
        int telnetVisibility = telnetEnabled ? View.VISIBLE : View.GONE;
        getView().findViewById(R.id.telnet_port_layout).setVisibility(telnetVisibility);
        getView().findViewById(R.id.telnet_identity_editor_layout).setVisibility(telnetVisibility);
        getView().findViewById(R.id.expandable_telnet).setVisibility(telnetVisibility);
    }

    /**
     * Sets the sections' check boxes to the kept states and lets them turn the sections on and off.
     */
    protected void bindSectionCheckBoxes(View view) {
        CheckBox sshCheckBox = (CheckBox) view.findViewById(R.id.ssh_section_checkbox);
        CheckBox telnetCheckBox = (CheckBox) view.findViewById(R.id.telnet_section_checkbox);
        sshCheckBox.setChecked(sshEnabled);
        telnetCheckBox.setChecked(telnetEnabled);
        sshCheckBox.setOnCheckedChangeListener((button, checked) -> {
            sshEnabled = checked;
            applySectionStates();
        });
        telnetCheckBox.setOnCheckedChangeListener((button, checked) -> {
            telnetEnabled = checked;
            applySectionStates();
        });
        // Brings the views in line with the kept flags even when neither box changed.
        applySectionStates();
    }

    /**
     * Only sections that are on are checked. The &= form still runs both validations, so each
     * section shows its own errors.
     */
    protected boolean validateSections() {
        boolean valid = true;
        if (sshEnabled) {
            valid &= sshEditor.validate();
        }
        if (telnetEnabled) {
            valid &= telnetEditor.validate();
        }
        return valid;
    }

    @Override
    public void onDestroyView() {
        // A section that is off would drop its settings here, while a picker still writes to them.
        if (sshEnabled) {
            sshEditor.getProperties();
        }
        if (telnetEnabled) {
            telnetEditor.getProperties();
        }
        super.onDestroyView();
    }
}
