/*
 * Edits a host's SSH properties through sub-editor layouts bound in bindViews and fed from one
 * SshProperties config. applyConfig pushes config into the views, creating an empty one if needed.
 * loadGroupProperties overlays group defaults as hints and merges, and getProperties pulls view
 * state back into config before returning it. Saving depends on the expanded flag: when collapsed,
 * getProperties yields null. Proxy and mosh are kept mutually exclusive by hiding one editor
 * whenever the other is enabled.
 */
package com.server.auditor.ssh.client.fragments.editor.properties;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.groupconfig.GroupSshConfigurator;
import com.server.auditor.ssh.client.widget.editors.AgentForwardingEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ChainingHostsEditorLayout;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.EnvironmentVariablesEditorLayout;
import com.server.auditor.ssh.client.widget.editors.FontEditorLayout;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;
import com.server.auditor.ssh.client.widget.editors.MoshEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ProxyEditorLayout;
import com.server.auditor.ssh.client.widget.editors.SnippetEditorLayout;

public class SshPropertiesEditor extends HostPropertiesEditor<SshProperties> implements IdentityEditorLayout.OnIdentityEditorExpandedListener {

    private ChainingHostsEditorLayout chainingHostsEditor;
    private SnippetEditorLayout snippetEditor;
    /**
     * Package-private like moshEditor, and read by the static setProxyEnabled and setMoshEnabled
     * helpers that toggle the other editor's visibility.
     */
    ProxyEditorLayout proxyEditor;
    private AgentForwardingEditorLayout agentForwardingEditor;
    protected EnvironmentVariablesEditorLayout environmentVariablesEditor;
    MoshEditorLayout moshEditor;

    public SshPropertiesEditor(Context context,
            FragmentManager fragmentManager, GroupDBModel group, View parentView) {
        super(context, fragmentManager, group, parentView);
    }

    /**
     * Only a hint: it shows the effective port without putting text into the field, so an empty
     * field still saves as null.
     */
    private void setPortHint(int port) {
        if (portEditText != null) {
            portEditText.setHint(Integer.toString(port));
        }
    }

    /**
     * There are three cases from canSave, which is the expanded flag. Collapsed with no config
     * does nothing; expanded with no config starts a fresh SshProperties; collapsed with a config
     * drops it to null so getProperties returns null. Only the expanded path reaches the copying
     * below.
     */
    private void saveToProperties() {
        if (config == null) {
            if (canSave()) {
                setProperties(new SshProperties());
            } else {
                return;
            }
        } else if (!canSave()) {
            config = null;
            return;
        }

        // An empty port is stored as null; the default lookup is only a fallback when the field
        // has text, and text that is not a whole number leaves the stored port as is.
        try {
            config.setPort(!TextUtils.isEmpty(getPortText()) ? Integer.parseInt(getPortOrDefault()) : null);
        } catch (NumberFormatException e) {
            // Unparseable port text is not stored.
        }
        // Identity is taken from the identity editor here, even though IdentityChangeHandler also
        // writes it on each change, so a config created just above still gets it.
        config.setIdentity(identityEditor.getIdentity());
        agentForwardingEditor.applyConfig();
        moshEditor.applyToConfig();
        identityEditor.updateIdentityFromInput();
    }

    /**
     * Returns the raw field text, or the default-port string resource when the field is empty.
     */
    private String getPortOrDefault() {
        String port = portEditText.getText().toString();
        if (TextUtils.isEmpty(port)) {
            port = context.getString(R.string.ssh_port_default_value);
        }
        return port;
    }

    public void setChainingHostsVisibility(int view) {
        if (chainingHostsEditor != null) {
            chainingHostsEditor.setVisibility(view);
        }
    }

    @Override
    protected void bindViews(View parentView) {
        // Called from the base constructor, so only context, fragmentManager, group and
        // preferences are assigned at this point; config is still null.
        expandableLayout = (ExpandableLinearLayout) parentView.findViewById(R.id.expandable_ssh);
        portLayout = (LinearLayout) parentView.findViewById(R.id.ssh_port_layout);
        portEditText = (MaterialEditText) parentView.findViewById(R.id.ssh_port_edit_text);
        animateLayout = (LinearLayout) parentView.findViewById(R.id.ssh_animate_layout);
        identityEditor = (IdentityEditorLayout) parentView.findViewById(R.id.ssh_identity_editor_layout);
        identityEditor.setDependencies(fragmentManager, group);
        identityEditor.setSaveEnabledAndIds(true,
                R.id.ssh_username_edit_text, R.id.ssh_password_edit_text);
        // Identity changes are written into config right away by IdentityChangeHandler, and
        // expansion of the identity editor calls back into onExpandedChanged.
        identityEditor.setIdentityChangedListener(IdentityChangeHandler.create(this));
        identityEditor.setIdentityEditorExpanded(this);
        identityEditor.setAnimateLayout(animateLayout);
        chainingHostsEditor = (ChainingHostsEditorLayout) parentView.findViewById(R.id.ssh_chaining_hosts_editor_layout);
        chainingHostsEditor.setFragmentManager(fragmentManager);
        snippetEditor = (SnippetEditorLayout) parentView.findViewById(R.id.ssh_snippet_editor_layout);
        snippetEditor.setHostModels(fragmentManager, group);
        proxyEditor = (ProxyEditorLayout) parentView.findViewById(R.id.ssh_proxy_editor_layout);
        proxyEditor.setHostModels(fragmentManager, group);
        // An enabled proxy hides the mosh editor
        proxyEditor.setOnProxyEnabledListener(ProxyLayoutListener.create(this));
        environmentVariablesEditor = (EnvironmentVariablesEditorLayout) parentView.findViewById(R.id.ssh_environment_variables);
        environmentVariablesEditor.setFragmentManager(fragmentManager);
        // Environment variables and agent forwarding are shown only when AppSession reports the
        // feature as enabled.
        setFeatureVisibility(environmentVariablesEditor);
        fontEditor = (FontEditorLayout) parentView.findViewById(R.id.ssh_font_editor_layout);
        fontEditor.setup(fragmentManager, group);
        charsetEditor = (CharsetEditorLayout) parentView.findViewById(R.id.ssh_charset_editor_layout);
        charsetEditor.setFragmentAndGroup(fragmentManager, group);
        agentForwardingEditor = (AgentForwardingEditorLayout) parentView.findViewById(R.id.agent_forwarding_editor_layout);
        setFeatureVisibility(agentForwardingEditor);
        moshEditor = (MoshEditorLayout) parentView.findViewById(R.id.mosh_editor_layout);
        // Enabled mosh hides the proxy layout
        moshEditor.setOnMoshEnabledListener(MoshLayoutListener.create(this));
    }

    /**
     * config must be non-null, since its charset and font fields are read. The group's
     * SshProperties come from GroupSshConfigurator, or an empty set when group is null. Host
     * values win: the port only gets a hint when the field is empty (group port, else 22). Charset
     * is taken from the group only when the host's is empty, and the colour scheme only when the
     * host lacks a font size or scheme.
     */
    public void loadGroupProperties(GroupDBModel group) {
        SshProperties properties;
        if (group != null) {
            properties = GroupSshConfigurator.getSshPropertiesForGroup(group.getIdInDatabase());
        } else {
            properties = new SshProperties();
        }

        if (TextUtils.isEmpty(getPortText())) {
            setPortHint(properties.getPort() != null ? properties.getPort() : 22);
        }
        identityEditor.setMergeIdentity(properties.getIdentity());
        if (TextUtils.isEmpty(config.getCharset())) {
            charsetEditor.setCharset(properties.getCharset(), true);
        }
        if (config.getFontSize() == null ||
                TextUtils.isEmpty(config.getColorScheme())) {
            fontEditor.setFontSizeAndColor(properties.getColorScheme());
        }
        snippetEditor.setMergeStartupSnippet(properties.getStartupSnippet());
        proxyEditor.setMergeProxy(properties.getProxy());
    }

    /**
     * Enabling a proxy hides the mosh editor and disabling it shows it again; setMoshEnabled is
     * the mirror image for the proxy layout.
     */
    static void setProxyEnabled(SshPropertiesEditor editor, boolean isEnabled) {
        editor.moshEditor.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
    }

    static void setMoshEnabled(SshPropertiesEditor editor, boolean isEnabled) {
        editor.proxyEditor.setVisibilityProxyLayout(isEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Called per animation frame: copies the animator's current int value into the expandable
     * layout's height.
     */
    static void updateExpandableHeight(SshPropertiesEditor editor, ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = editor.expandableLayout.getLayoutParams();
        layoutParams.height = (Integer) animation.getAnimatedValue();
        editor.expandableLayout.setLayoutParams(layoutParams);
    }

    public void setChainingHost(ChainingHost chainingHost) {
        if (chainingHostsEditor != null) {
            chainingHostsEditor.setChainingHost(chainingHost);
        }
    }

    public void setEditedHost(Host host) {
        chainingHostsEditor.setEditedHost(host);
    }

    public void setProperties(SshProperties config) {
        this.config = config;
    }

    /**
     * Only expansion is animated: the height grows from the current measured height by newHeight
     * over a fixed 2000 ms, e.g. from 300 to 450 for newHeight 150. Collapsing changes nothing
     * here.
     */
    @Override
    public void onExpandedChanged(boolean isExpanded, int newHeight, long duration) {
        if (isExpanded) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(expandableLayout.getMeasuredHeight(),
                    expandableLayout.getMeasuredHeight() + newHeight);
            valueAnimator.addUpdateListener(HeightAnimationListener.create(this));
            valueAnimator.setDuration(2000);
            valueAnimator.start();
        }
    }

    public void setMoshVisibility(int view) {
        if (moshEditor != null) {
            moshEditor.setVisibility(view);
        }
    }

    public void setFeatureVisibility(View layout) {
        if (AppSession.getInstance().isFeatureEnabled()) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    public void setChainingHostsEnabled(boolean isEnabled) {
        if (chainingHostsEditor != null) {
            chainingHostsEditor.setEnabled(isEnabled);
        }
    }

    /**
     * A null config is replaced by an empty one, so the base applyConfig, which runs last, never
     * sees null. A port of null or 0 leaves the text empty so the hint shows. Proxy and mosh
     * visibility is set only after both editors got config, each reading the other's loaded state.
     */
    @Override
    public void applyConfig() {
        if (config == null) {
            config = new SshProperties();
        }
        if (config.getPort() != null && config.getPort() != 0) {
            setPortText(String.format("%s", config.getPort()));
        }
        snippetEditor.setConfig(config);
        snippetEditor.setStartupSnippet(config.getStartupSnippet(), false, false);
        proxyEditor.setConfig(config);
        proxyEditor.setProxy(config.getProxy(), false, false);
        moshEditor.setConfig(config);
        agentForwardingEditor.setConfig(config);
        proxyEditor.setVisibilityProxyLayout(moshEditor.isMoshEnabled() ? View.GONE : View.VISIBLE);
        moshEditor.setVisibility(proxyEditor.hasProxy() ? View.GONE : View.VISIBLE);
        environmentVariablesEditor.setConfig(config);
        environmentVariablesEditor.setVariables(config.getEnvironmentVariables());
        super.applyConfig();
    }

    public void setChainingHostAddress(String address) {
        if (chainingHostsEditor != null) {
            chainingHostsEditor.setHost(address);
        }
    }

    public SshProperties getProperties() {
        // configuration in layout views must be applied to config properties model
        saveToProperties();
        // May be null when the editor is collapsed, as saveToProperties then clears config.
        return config;
    }

    /**
     * Saving follows the expanded flag set via setExpanded.
     */
    public boolean canSave() {
        return isExpanded();
    }
}
