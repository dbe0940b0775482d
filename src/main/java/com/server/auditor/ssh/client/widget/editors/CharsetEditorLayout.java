/*
 * Lets the user pick a connection's charset from a dialog and writes the choice straight into the
 * ConnectionProperties given to setConfig. When the connection has no charset of its own, the
 * button shows the inherited one in hint colour. The inherited charset is read on each call from
 * the group's telnet or ssh properties, with UTF-8 as the last fallback.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.groupconfig.GroupSshConfigurator;
import com.server.auditor.ssh.client.groupconfig.GroupTelnetConfigurator;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor for the charset of a connection. No charset of its own means the group's (or UTF-8),
 * shown in hint colour.
 */
public class CharsetEditorLayout extends LinearLayout {

    private static final String DEFAULT_CHARSET = "UTF-8";

    private Button mButton;
    private ColorStateList mTextColors;
    private ConnectionProperties mConfig;
    private GroupDBModel mGroup;

    public CharsetEditorLayout(Context context) {
        super(context);
        init(context);
    }

    public CharsetEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CharsetEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mButton = new Button(context);
        addView(mButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Captured before any hint colour is applied, so setCharset can restore the normal text
        // colour later.
        mTextColors = mButton.getTextColors();
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCharsetChooser();
            }
        });
    }

    /**
     * The chooser is a dialog of its own; the group gives the inherited charset.
     */
    public void setFragmentAndGroup(FragmentManager fragmentManager, GroupDBModel group) {
        mGroup = group;
    }

    public <T extends ConnectionProperties> void setConfig(T config) {
        mConfig = config;
    }

    /**
     * An inherited charset is shown in hint colour; an empty own one shows the inherited one.
     */
    public void setCharset(String charset, boolean inherited) {
        // Example: (null, false) shows the inherited charset, such as UTF-8, in hint colour.
        // ("ISO-8859-1", false) shows that name in normal colour. ("KOI8-R", true) shows that name
        // in hint colour.
        if (inherited || TextUtils.isEmpty(charset)) {
            mButton.setText(TextUtils.isEmpty(charset) ? getInheritedCharset() : charset);
            mButton.setTextColor(mButton.getHintTextColors());
        } else {
            mButton.setText(charset);
            mButton.setTextColor(mTextColors);
        }
    }

    private String getInheritedCharset() {
        String charset = null;
        if (mGroup != null) {
            // A config that is not TelnetProperties, including none at all, uses the group's ssh
            // properties.
            ConnectionProperties groupConfig = mConfig instanceof TelnetProperties
                    ? GroupTelnetConfigurator.getTelnetPropertiesForGroup(mGroup.getIdInDatabase())
                    : GroupSshConfigurator.getSshPropertiesForGroup(mGroup.getIdInDatabase());
            charset = groupConfig.getCharset();
        }
        // No group, or a group with an empty charset, falls back to UTF-8.
        return TextUtils.isEmpty(charset) ? DEFAULT_CHARSET : charset;
    }

    /**
     * The first entry clears the connection's own charset.
     */
    private void showCharsetChooser() {
        final List<String> names = new ArrayList<>();
        // Entry 0 labels the inherited charset and the rest are the platform's charset names, so
        // which indexes names directly.
        names.add(String.format("%s (%s)", getContext().getString(R.string.default_string),
                getInheritedCharset()));
        names.addAll(Charset.availableCharsets().keySet());
        new AlertDialog.Builder(getContext())
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Entry 0 stores null, dropping the connection's own charset so it
                        // inherits again; the button then switches to hint colour.
                        String charset = which == 0 ? null : names.get(which);
                        // The choice is written into the config at once, not on a later apply
                        // step.
                        mConfig.setCharset(charset);
                        setCharset(charset, false);
                    }
                })
                .show();
    }
}
