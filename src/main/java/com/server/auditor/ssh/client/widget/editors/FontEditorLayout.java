/*
 * Shows a connection's terminal color scheme on a button and opens a FontSettingsFragment for
 * choosing the font size and color scheme. Defaults come from the group's merged settings when a
 * group is set, and otherwise from shared preferences. The fragment's callback writes the choice
 * into the ConnectionProperties config and refreshes the label. setup and setConfig must be called
 * before a click, because showFontSettings uses the fragment manager and the config.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valmenex.terminal.colors.ColorSchemes;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.picker.FontSettingsFragment;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;

public class FontEditorLayout extends LinearLayout {

    private ConnectionProperties config;
    private LinearLayout container;
    private Button fontButton;
    private Context context;
    private SharedPreferences preferences;
    private FragmentManager fragmentManager;
    private GroupDBModel group;

    public FontEditorLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FontEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public FontEditorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // inflate with this as the root returns the root, so container is this layout, and a tap
        // anywhere on it opens the settings.
        container = (LinearLayout) inflater.inflate(R.layout.font_editor_item_layout, this);

        fontButton = (Button) container.findViewById(R.id.font_settings_button);

        FontSettingsClickListener clickListener = new FontSettingsClickListener();
        container.setOnClickListener(clickListener);
        fontButton.setOnClickListener(clickListener);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private class FontSettingsClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            showFontSettings();
        }
    }

    private void showFontSettings() {

        FontSettingsFragment.OnFontSettingsListener listener = new FontSettingsFragment.OnFontSettingsListener() {
            @Override
            public void onSettingsChosen(Integer fontSize, String colorScheme, FontSettingsFragment.FontChoice choice) {

                config.setFontSize(fontSize);
                config.setColorScheme(colorScheme);

                setFontSizeAndColor(colorScheme);
            }
        };

        FontSettingsFragment fontSettingsFragment = new FontSettingsFragment();
        fontSettingsFragment.setCallback(listener);
        fontSettingsFragment.setSelectedColorScheme(config.getColorScheme());
        fontSettingsFragment.setSelectedFontSize(config.getFontSize());
        fontSettingsFragment.setSavedColorScheme(getCurrentDefaultColorScheme());
        fontSettingsFragment.setFontSizeHidden(true);
        fontSettingsFragment.setSavedFontSize(getCurrentDefaultFontSize());

        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fontSettingsFragment)
                .addToBackStack((String)null)
                .commit();
    }

    /**
     * An empty merged scheme, or having no group, falls back to the preference value. If that
     * preference is unset, the ColorSchemes default name is used.
     */
    private String getCurrentDefaultColorScheme() {

        String colorScheme = null;
        if (group != null) {
            colorScheme = config.getMergedColorScheme(group.getIdInDatabase());
        }

        if (TextUtils.isEmpty(colorScheme)) {
            colorScheme = preferences.getString("color_scheme_settings", ColorSchemes.getDefaultSchemeName());
        }

        return colorScheme;
    }

    /**
     * A merged size that is null, zero or negative falls back to the "fontSize" preference string.
     * For example, a stored "abc" fails to parse and gives 12.
     */
    private Integer getCurrentDefaultFontSize() {

        Integer fontSize = null;

        if (group != null) {
            fontSize = config.getMergedFontSize(group.getIdInDatabase());
        }

        if (fontSize == null || fontSize <= 0) {
            String defaultFontSize = preferences.getString("fontSize", "12");
            try {
                fontSize = Integer.parseInt(defaultFontSize);
            } catch (NumberFormatException ex) {
                fontSize = Integer.parseInt("12");
            }
        }

        return fontSize;
    }

    public void setup(FragmentManager fragmentManager, GroupDBModel group) {
        this.fragmentManager = fragmentManager;
        this.group = group;
    }

    public <T extends ConnectionProperties> void setConfig(T config) {
        this.config = config;
    }

    /**
     * If the config has its own scheme, it is shown as plain text and the argument is ignored.
     * Otherwise the argument, or the current default when the argument is empty, is shown in the
     * hint color to mark it as inherited.
     */
    public void setFontSizeAndColor(String colorScheme) {

        String currentDefaultColorScheme = getCurrentDefaultColorScheme();

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (TextUtils.isEmpty(config.getColorScheme())) {

            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context,
                    R.color.label_like_hint_text_color));

            builder.append(TextUtils.isEmpty(colorScheme) ? currentDefaultColorScheme : colorScheme);
            // The span covers the whole appended name. Its length comes from the same choice as
            // the text, so it matches what was appended.
            builder.setSpan(span, 0, TextUtils.isEmpty(colorScheme) ? currentDefaultColorScheme.length() : colorScheme.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            builder.append(config.getColorScheme());
        }

        fontButton.setText(builder);
    }
}
