/*
 * Base for editors that bind a host's connection-property views and copy a
 * ConnectionRemoteProperties model into them. The constructor loads the default shared
 * preferences, calls the subclass's bindViews, then wraps the bound port field in a validator, so
 * bindViews must assign portEditText. Subclasses set config, which applyConfig pushes into the
 * font, charset and identity editors. validate checks the identity format and then the port range.
 */
package com.server.auditor.ssh.client.fragments.editor.properties;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.FontEditorLayout;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;

public abstract class HostPropertiesEditor<T extends ConnectionRemoteProperties> {

    protected Context context;
    protected FragmentManager fragmentManager;
    protected LinearLayout portLayout;
    protected LinearLayout animateLayout;
    protected MaterialEditText portEditText;
    protected ExpandableLinearLayout expandableLayout;
    protected FontEditorLayout fontEditor;
    protected CharsetEditorLayout charsetEditor;
    protected GroupDBModel group;
    protected boolean expanded;
    protected T config;
    protected final SharedPreferences preferences;
    protected IdentityEditorLayout identityEditor;
    private MaterialEditTextValidator portValidator;

    public HostPropertiesEditor(Context context,
            FragmentManager fragmentManager, GroupDBModel group, View parentView) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.group = group;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // bindViews runs inside this constructor, before any subclass constructor body or field
        // initializer. Subclass fields assigned there must therefore not have initializers, or
        // those initializers would reset them afterwards.
        bindViews(parentView);
        initPortValidator();
    }

    protected void initPortValidator() {
        portValidator = new MaterialEditTextValidator(portEditText);
    }

    protected abstract void bindViews(View parentView);

    protected void setPortText(String text) {
        portEditText.setText(text);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Short-circuits: the port field is only checked when the identity format passes. The port
     * rule accepts empty text or a number below 65536.
     */
    public boolean validate() {
        return identityEditor.validateFormat() &&
                portValidator.validate(R.string.error_incorrect_port, PortRangeValidator.getInstance());
    }

    /**
     * config must already be set. A stored font size of 0 becomes null before the editors see it,
     * e.g. 0 becomes null while 14 stays 14.
     */
    protected void applyConfig() {
        Integer fontSize = config.getFontSize();
        if(fontSize != null && fontSize == 0) {
            fontSize = null;
        }
        config.setFontSize(fontSize);
        fontEditor.setConfig(config);
        charsetEditor.setConfig(config);
        fontEditor.setFontSizeAndColor(config.getColorScheme());
        charsetEditor.setCharset(config.getCharset(), false);
        identityEditor.setIdentity(config.getIdentity(), false, false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    protected String getPortText() {
        return portEditText.getText().toString();
    }
}
