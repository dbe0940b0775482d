/*
 * Builds one list preference for each volume key with the shared factory
 * createKeyActionPreference, adds both to the category and sends each change to trackSetting. The
 * factory is static and package-private, so ShakePreferenceHandler reuses it for its shake action.
 */
package com.server.auditor.ssh.client.settings.preferences.handler;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.settings.BasePreferenceHandler;
import com.valmenex.terminal.KeyEvent2;

/**
 * Volume keys category: the action that each volume key sends to the terminal, stored under the
 * keys that TerminalPreferences reads ("volumeUp", "volumeDown").
 */
public class VolumePreferenceHandler extends BasePreferenceHandler implements Preference.OnPreferenceChangeListener {

    public VolumePreferenceHandler(Context context, PreferenceCategory category) {
        super(context, category);
    }

    /**
     * The choices: "Disabled", then every key code that KeyEvent2 understands.
     */
    static ListPreference createKeyActionPreference(Context context, String key, int titleResId) {
        KeyEvent2.KeyCode[] codes = KeyEvent2.KeyCode.values();
        // One slot more than there are key codes, for the leading "Disabled". For example, 10 key
        // codes give 11 values: index 0 is "Disabled" and indexes 1 to 10 are the enum names in
        // declaration order.
        String[] values = new String[codes.length + 1];
        values[0] = "Disabled";
        for (int i = 0; i < codes.length; i++) {
            values[i + 1] = codes[i].name();
        }
        ListPreference preference = new ListPreference(context);
        preference.setKey(key);
        preference.setTitle(titleResId);
        preference.setDialogTitle(titleResId);
        preference.setEntries(values);
        // Entries and entry values are the same strings, so the saved value is either "Disabled"
        // or the name of an enum constant.
        preference.setEntryValues(values);
        preference.setDefaultValue("Disabled");
        // "%s" makes the summary show the chosen entry.
        preference.setSummary("%s");
        return preference;
    }

    @Override
    protected void setup() {
        ListPreference volumeUp = createKeyActionPreference(context, "volumeUp", R.string.volume_up_action);
        ListPreference volumeDown = createKeyActionPreference(context, "volumeDown", R.string.volume_down_action);
        category.addPreference(volumeUp);
        category.addPreference(volumeDown);
        volumeUp.setOnPreferenceChangeListener(this);
        volumeDown.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // The cast relies on the list preference handing its new value over as a String.
        trackSetting(preference.getTitle().toString(), (String) o);
        return true;
    }
}
