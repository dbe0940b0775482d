/*
 * Edits the telnet settings of a host inside an expandable section: port, identity, font and
 * charset. The inherited config field holds a TelnetProperties value. applyConfig fills the form
 * from it, loadProperties shows the group's inherited values as hints or defaults, and
 * getProperties reads the form back into it. The section's expanded state decides whether telnet
 * is kept: when collapsed, getProperties drops the config and returns null. Expanding the nested
 * identity editor grows the section through a height animator driven by TelnetHeightListener.
 */
package com.server.auditor.ssh.client.fragments.editor.properties;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.groupconfig.GroupTelnetConfigurator;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.FontEditorLayout;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

public class TelnetEditorFragment extends HostPropertiesEditor<TelnetProperties>
        implements IdentityEditorLayout.OnIdentityEditorExpandedListener {

    public TelnetEditorFragment(final Context context,
                                final FragmentManager fragmentManager,
                                final GroupDBModel group,
                                final View view) {
        super(context, fragmentManager, group, view);
    }

    /**
     * Shows the port that applies when the field is left empty; nothing happens if the port view
     * is not bound.
     */
    private void setPortHint(int port) {
        if (portEditText != null) {
            portEditText.setHint(Integer.toString(port));
        }
    }

    /**
     * Syncs config with the form. A collapsed section means no telnet, so an existing config
     * becomes null and a missing one stays null. An expanded section with no config gets a fresh
     * TelnetProperties before the port and identity are written.
     */
    private void updatePort() {
        if (config == null) {
            if (isDataValid()) {
                setProperties(new TelnetProperties());
            } else {
                return;
            }
        } else {
            if (!isDataValid()) {
                config = null;
                return;
            }
        }
        // An empty port field stores null so the group or default port applies; otherwise the
        // typed text is parsed, and text that is not a whole number leaves the stored port as is.
        try {
            config.setPort(!TextUtils.isEmpty(getPortText())
                    ? Integer.parseInt(getPortOrDefault())
                    : null);
        } catch (NumberFormatException e) {
            // Unparseable port text is not stored.
        }
        // Identity input is committed only on the expanded path; both early returns above skip it.
        identityEditor.updateIdentityFromInput();
    }

    /**
     * Valid here means only that the telnet section is expanded; the field contents are not
     * checked.
     */
    private boolean isDataValid() {
        return isExpanded();
    }

    /**
     * Returns the typed port text, or the default telnet port string resource when the field is
     * empty.
     */
    private String getPortOrDefault() {
        String portString = portEditText.getText().toString();
        if (TextUtils.isEmpty(portString)) {
            portString = context.getString(R.string.telnet_port_default_value);
        }
        return portString;
    }

    /**
     * Finds the telnet views in the host editor layout and wires the identity, font and charset
     * editors to the fragment manager and group. loadProperties and applyConfig use these fields,
     * so this must have run first.
     */
    @Override
    protected void bindViews(final View view) {
        expandableLayout = (ExpandableLinearLayout) view.findViewById(R.id.expandable_telnet);
        portLayout = (LinearLayout) view.findViewById(R.id.telnet_port_layout);
        portEditText = (MaterialEditText) view.findViewById(R.id.telnet_port_edit_text);

        animateLayout = (LinearLayout) view.findViewById(R.id.telnet_animate_layout);
        identityEditor = (IdentityEditorLayout) view.findViewById(R.id.telnet_identity_editor_layout);
        identityEditor.setDependencies(fragmentManager, group);
        identityEditor.setSaveEnabledAndIds(true, R.id.telnet_username_edit_text, R.id.telnet_password_edit_text);
        // Identity changes are written straight into config, so config must be non-null whenever
        // the identity editor reports a change.
        identityEditor.setIdentityChangedListener(new IdentityEditorLayout.OnIdentityChangedListener() {
            @Override
            public void onIdentityChanged(Identity identity) {
                config.setIdentity(identity);
            }
        });
        // This fragment receives the identity editor's expand events and animates its own section
        // in onExpandedChanged.
        identityEditor.setIdentityEditorExpanded(this);
        identityEditor.setAnimateLayout(animateLayout);

        fontEditor = (FontEditorLayout) view.findViewById(R.id.telnet_font_editor_layout);
        fontEditor.setup(fragmentManager, group);

        charsetEditor = (CharsetEditorLayout) view.findViewById(R.id.telnet_charset_editor_layout);
        charsetEditor.setFragmentAndGroup(fragmentManager, group);
    }

    /**
     * Shows what the host inherits from its group. A null group yields empty TelnetProperties, so
     * the port hint falls back to 23 and no identity is merged. The port hint is set only while no
     * port is typed; a group port of 2323 shows as hint "2323". The charset is filled only when
     * the host has none. The font and colour are filled when either the font size or the colour
     * scheme is missing. config must already be non-null, which applyConfig ensures.
     */
    public void loadProperties(GroupDBModel groupDBModel) {
        TelnetProperties groupTelnetProperties;
        if (groupDBModel != null) {
            groupTelnetProperties = GroupTelnetConfigurator.getTelnetPropertiesForGroup(
                    groupDBModel.getIdInDatabase());
        } else {
            groupTelnetProperties = new TelnetProperties();
        }

        if (TextUtils.isEmpty(getPortText())) {
            setPortHint(groupTelnetProperties.getPort() != null
                    ? groupTelnetProperties.getPort() : 23);
        }

        identityEditor.setMergeIdentity(groupTelnetProperties.getIdentity());
        if (TextUtils.isEmpty(config.getCharset())) {
            charsetEditor.setCharset(groupTelnetProperties.getCharset(), true);
        }
        if (config.getFontSize() == null || TextUtils.isEmpty(config.getColorScheme())) {
            fontEditor.setFontSizeAndColor(groupTelnetProperties.getColorScheme());
        }
    }

    /**
     * Replaces config without touching the form; applyConfig is what shows it.
     */
    public void setProperties(TelnetProperties properties) {
        config = properties;
    }

    @Override
    public void onExpandedChanged(boolean isExpanded, int dy, long duration) {
        if (isExpanded) {
            final ValueAnimator animator = ValueAnimator.ofInt(expandableLayout.getMeasuredHeight(),
                    expandableLayout.getMeasuredHeight() + dy);
            animator.addUpdateListener(TelnetHeightListener.create(this));
            animator.setDuration(duration);
            animator.start();
        }
    }

    /**
     * Guarantees a non-null config before the form is filled, so later code such as loadProperties
     * can read it.
     */
    @Override
    public void applyConfig() {
        if (config == null) {
            config = new TelnetProperties();
        }
        // A port of null or 0 leaves the field empty so the hint shows instead; a port of 2323
        // becomes the text "2323".
        if (config.getPort() != null && config.getPort() != 0) {
            setPortText(String.format("%s", config.getPort()));
        }
        super.applyConfig();
    }

    /**
     * Reads the form into config first, so the result reflects current input and is null when the
     * section is collapsed.
     */
    public TelnetProperties getProperties() {
        updatePort();
        return config;
    }
}
