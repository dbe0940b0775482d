/*
 * Mirrors the agent-forwarding flag of an SshProperties object in a checkbox built in code.
 * setConfig copies the flag into the checkbox and keeps the object. Ticking the box changes
 * nothing until applyConfig writes its state back into that same object, so setConfig must run
 * first.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * Checkbox that turns ssh agent forwarding on for a host.
 */
public class AgentForwardingEditorLayout extends LinearLayout {

    private CheckBox mCheckBox;
    private SshProperties mProperties;

    public AgentForwardingEditorLayout(Context context) {
        super(context);
        init(context);
    }

    public AgentForwardingEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AgentForwardingEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mCheckBox = new CheckBox(context);
        mCheckBox.setText(R.string.ssh_agent_forwarding);
        addView(mCheckBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setConfig(SshProperties properties) {
        mProperties = properties;
        // Only the checkbox is updated here; the properties object is written again only by
        // applyConfig.
        mCheckBox.setChecked(properties.isUseAgentForwarding());
    }

    /**
     * setConfig must be called first.
     */
    public void applyConfig() {
        mProperties.setUseAgentForwarding(mCheckBox.isChecked());
    }
}
