/*
 * A checkbox plus command field that edits the Mosh settings of an SshProperties object. setConfig
 * loads the checkbox state and command and keeps a reference to the properties object. Checking or
 * unchecking shows or hides the command field and reports the new state to OnMoshEnabledListener.
 * applyToConfig writes the current state back into the same object, so setConfig must be called
 * first.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.properties.SshProperties;

public class MoshEditorLayout extends LinearLayout {

    private CheckBox useMoshCheckBox;
    private LinearLayout animatedLayout;
    MaterialEditText moshCommandEditText;

    OnMoshEnabledListener onMoshEnabledListener;

    private SshProperties properties;
    private Context context;

    public MoshEditorLayout(Context context) {
        super(context);
        init(context);
    }

    public MoshEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MoshEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        LinearLayout layout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.mosh_editor_item_layout, this);
        useMoshCheckBox = (CheckBox) layout.findViewById(R.id.checkbox_use_mosh);
        moshCommandEditText = (MaterialEditText) layout.findViewById(R.id.mosh_command_edit_text);
        animatedLayout = (LinearLayout) layout.findViewById(R.id.mosh_editor_animated_layout);
        setupCheckBoxListener();
    }

    private void setupCheckBoxListener() {
        // Enabling the edit text and showing the container happen together, so a hidden command
        // field is also disabled.
        useMoshCheckBox.setOnCheckedChangeListener((view, checked) -> {
            moshCommandEditText.setEnabled(checked);
            if (checked) {
                showCommandField();
            } else {
                hideCommandField();
            }
            if (onMoshEnabledListener != null) {
                onMoshEnabledListener.onMoshToggled(checked);
            }
        });
    }

    /**
     * Only the wrapping container is toggled; the command text is kept while hidden.
     */
    final void showCommandField() {
        animatedLayout.setVisibility(View.VISIBLE);
    }

    final void hideCommandField() {
        animatedLayout.setVisibility(View.GONE);
    }

    public void applyToConfig() {
        properties.setUseMosh(useMoshCheckBox.isChecked());
        // When Mosh is off the command is written as null rather than the field's leftover text,
        // so an unchecked box clears any saved command.
        properties.setMoshServerCommand(useMoshCheckBox.isChecked() ? moshCommandEditText.getEditableText().toString()
                : null);
    }

    public boolean isMoshEnabled() {
        return useMoshCheckBox.isChecked();
    }

    /**
     * setChecked fires the checkbox listener only when the state actually changes, so loading a
     * config can notify OnMoshEnabledListener. The command is copied into the field only when Mosh
     * is on.
     */
    public void setConfig(SshProperties properties) {
        this.properties = properties;

        useMoshCheckBox.setChecked(this.properties.isUseMosh());

        if (this.properties.isUseMosh()) {
            showCommandField();
            moshCommandEditText.setText(this.properties.getMoshServerCommand());
        } else {
            hideCommandField();
        }
    }

    public void setOnMoshEnabledListener(OnMoshEnabledListener onMoshEnabledListener) {
        this.onMoshEnabledListener = onMoshEnabledListener;
    }

    public interface OnMoshEnabledListener {
        void onMoshToggled(boolean toggled);
    }
}
